/*
 * Gson models of the dashboard reply, a JSON array of section items. Field names match the JSON
 * keys exactly, because Gson maps them by name.
 */
package app.id350400.android.network.models.asyncDashboard

/**
 * Extending ArrayList lets Gson read the top-level array straight into this type.
 */
class DashboardData : ArrayList<DashboardDataItem>()

/**
 * One section: enable marks it shown, position orders it among the others, style.view_type picks
 * its kind and value holds its entries.
 */
class DashboardDataItem(
    val enable: Int,
    val position: Int,
    val label: String?,
    val style: Style,
    val value: List<Value>?
)

class Style(
    val view_type: String,
    val blog_categories_columns: Int,
    val main_banner_text: String?,
    val main_banner_font_size: String,
    val main_banner_font_name: String?,
    val main_banner_font_color: String?,
    val main_banner_font_color_object: ColorObject?,
    val main_banner_solid_color: String?,
    val main_banner_solid_color_object: ColorObject?,
    val section_bg_color: String?,
    val section_bg_color_object: ColorObject?,
    val section_heading_color: String?,
    val section_heading_color_object: ColorObject?,
    val section_button_color: String?,
    val section_button_color_object: ColorObject?,
    val section_button_text_color: String?,
    val section_button_text_color_object: ColorObject?
)

/**
 * Holds the colour list that ColorUtils.getCustomBackgroundColor turns into a drawable.
 */
class ColorObject(val app_data: AppData?)

class AppData(val colors: List<ColorItem>)

class ColorItem(val hex: String?)

/**
 * A post, category or page of a section, or the banner's image, or the web view's URL.
 */
class Value(
    val id: Int,
    val title: Title,
    val name: String?,
    val slug: String?,
    val link: String?,
    val image_src: String?,
    val target_url: String?
)

class Title(val rendered: String?)
