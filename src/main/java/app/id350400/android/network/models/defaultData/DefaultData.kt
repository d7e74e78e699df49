/*
 * Gson models of the default data, read through ApiData; the flags are Ints that
 * ViewUtils.isEnabled treats as on only when they are 1.
 */
package app.id350400.android.network.models.defaultData

class DefaultData(val theme: Theme?, val api_version_info: ApiVersionInfo?)

class Theme(
    val base_style: BaseStyle?,
    val dashboard_screen: DashboardScreen?,
    val app_settings: AppSettings?
)

class BaseStyle(val header_app_name: String?)

class DashboardScreen(
    val is_enable_posts_search: Int?,
    val is_enable_header: Int?,
    val main_banner_text_align: String?
)

class AppSettings(val app_social_links: AppSocialLinks?, val cms_settings: CmsSettings?)

class AppSocialLinks(
    val facebook: String?,
    val google: String?,
    val linkedin: String?,
    val instagram: String?,
    val twitter: String?,
    val pintrest: String?,
    val youtube: String?,
    val tumblr: String?
)

/**
 * At 1, PageListFragment opens pages in CustomWebFragment; at any other value it opens them in
 * DetailsFragment.
 */
class CmsSettings(val enable_web_view_interface_bool: Int?)

class ApiVersionInfo(val api_ams_wc_get_async_dashboard: ApiInfo?)

class ApiInfo(val apiUrl: String?)
