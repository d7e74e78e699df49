/*
 * Builds the home screen at runtime from a server-sent list of dashboard sections. onViewCreated
 * loads DefaultData, sets up the title bar, asks the view model for the async dashboard and
 * observes the result. On success, inflateHomeScreen keeps the enabled items and sorts them by
 * position. If the list is a lone web view, or a header followed by one, the whole screen is
 * handed to a CustomWebFragment; otherwise one section per item is appended to llContainer through
 * the add* builders. Each builder inflates through addLayout, colours itself from the item's style
 * (object colours win over plain hex strings) and opens other fragments on tap. defaultData is set
 * first in onViewCreated and read by every later step, and swipe-to-refresh clears llContainer and
 * the child fragments before asking again.
 */
package app.id350400.android.ui.fragments

import android.app.ActionBar
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.id350400.android.R
import app.id350400.android.base.BaseFragment
import app.id350400.android.databinding.FragmentHomeBinding
import app.id350400.android.network.ApiData
import app.id350400.android.network.ApiInterface
import app.id350400.android.network.Resource
import app.id350400.android.network.models.asyncDashboard.DashboardData
import app.id350400.android.network.models.asyncDashboard.DashboardDataItem
import app.id350400.android.network.models.asyncDashboard.Value
import app.id350400.android.network.models.defaultData.DefaultData
import app.id350400.android.repository.HomeRepository
import app.id350400.android.ui.activities.HomeActivity
import app.id350400.android.ui.adapters.BlogBannerAdapter
import app.id350400.android.ui.adapters.BlogCategoriesAdapter
import app.id350400.android.ui.adapters.HomePageListAdapter
import app.id350400.android.ui.adapters.PopularBlogsAdapter
import app.id350400.android.ui.adapters.RecentBlogsAdapter
import app.id350400.android.ui.viewmodel.HomeViewModel
import app.id350400.android.utililty.ColorUtils
import app.id350400.android.utililty.Utils
import app.id350400.android.utililty.ViewUtils

import coil.Coil
import coil.request.ImageRequest

import com.appmysite.baselibrary.composeview.AmsComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Serves as the title bar listener and as the click listener for the eight social icons. The three
 * overrides at the end give BaseFragment the binding, the view model class and the repository that
 * the rest of the class uses as binding and viewModel.
 */
class HomeFragment : BaseFragment<HomeViewModel, FragmentHomeBinding, HomeRepository>(),
    AMSTitleBarListener, View.OnClickListener {

    /**
     * Assigned at the top of onViewCreated and read by the observer, every section builder and
     * onClick; reading it before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var defaultData: DefaultData

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loaded again on each view creation, before anything else reads it, so the title bar and
        // all sections below use the same snapshot.
        defaultData = ApiData.getInstance().getDefaultData(requireContext())

        // The search button is added only when the flag is present and passes ViewUtils.isEnabled;
        // a missing flag leaves the right button as it is.
        defaultData.theme?.dashboard_screen?.is_enable_posts_search?.let {
            if (ViewUtils.isEnabled(it))
                binding.amsTitleBar.setRightButton(AMSTitleBar.RightButtonType.SEARCH)
        }
        // A null or empty app name keeps whatever heading the title bar already has.
        defaultData.theme?.base_style?.header_app_name?.let {
            if (it.isNotEmpty())
                binding.amsTitleBar.setTitleBarHeading(it)
        }

        // Wrapped in try because the activity is cast to HomeActivity; any exception here is
        // printed and the rest of onViewCreated still runs.
        try {
            // Runs only when the arguments carry fromBottom set to true; without it the left
            // button and title visibility are not touched here.
            if (arguments?.containsKey("fromBottom") == true && arguments?.getBoolean("fromBottom") == true) {
                // With the activity's menu enabled, the header flag picks between a menu button
                // and a hidden title; with it disabled, the left button is set to NONE.
                if ((requireActivity() as HomeActivity).isMenuEnabled)
                    // The let has no safe call, so it also runs on null: a missing
                    // is_enable_header still gets the menu button, while a present flag shows the
                    // menu when enabled and hides the whole title otherwise.
                    defaultData.theme?.dashboard_screen?.is_enable_header.let {
                        if (it == null) binding.amsTitleBar.setLeftButton(
                            AMSTitleBar.LeftButtonType.MENU
                        )
                        else
                            defaultData.theme?.dashboard_screen?.is_enable_header?.let { isEnableHeader ->
                                if (ViewUtils.isEnabled(
                                        isEnableHeader
                                    )
                                ) {
                                    binding.amsTitleBar.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                                } else {
                                    binding.amsTitleBar.setTitleVisibility(View.GONE)
                                }
                            }
                    }
                else
                    binding.amsTitleBar.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
            }
        } catch (e: Exception) {
            // Errors from the cast or the title bar calls end here; the fragment carries on
            // without the left-button setup.
            e.printStackTrace()
        }

        with(binding) {
            // Registers this fragment for title bar callbacks, which arrive in onLeftButtonClick
            // and onRightButtonClick.
            amsTitleBar.setTitleBarListener(this@HomeFragment)

            // The shimmer stays on until the observer gets its first non-null result, which stops
            // it whatever the outcome.
            binding.shimmerViewContainer.startShimmer()
            ViewUtils.show(shimmerViewContainer)
            // The dashboard URL must be present in DefaultData; the !! throws otherwise, and this
            // line is outside the try above.
            viewModel.getAsyncDashboard(defaultData.api_version_info?.api_ams_wc_get_async_dashboard?.apiUrl!!)
        }

        /**
         * STATE OBSERVERS
         */
        viewModel.dashboardData.observe(viewLifecycleOwner) {
            // Null values are skipped. Any non-null Resource first ends the refresh spinner and
            // shimmer and shows llContainer, so a Resource other than Success or Failure leaves an
            // empty container visible.
            if (it != null) {
                binding.run {
                    swipeRefresh.isRefreshing = false
                    shimmerViewContainer.stopShimmer()
                    ViewUtils.gone(shimmerViewContainer)
                    ViewUtils.show(llContainer)
                    when (it) {
                        is Resource.Success -> {
                            ViewUtils.gone(ivTimeout)
                            // On success the sections are appended to llContainer, which the
                            // refresh handler empties beforehand so they are not duplicated.
                            inflateHomeScreen(it.value)
                        }

                        is Resource.Failure -> {
                            // On failure only the timeout image stays visible; the container shown
                            // a few lines above is hidden again.
                            ViewUtils.show(ivTimeout)
                            ViewUtils.gone(llContainer)
                            ViewUtils.gone(shimmerViewContainer)
                        }

                        else -> {}
                    }
                }
            }
        }

        // Pull-to-refresh resets the screen to its loading state and asks for the dashboard again;
        // the same observer then rebuilds everything.
        binding.swipeRefresh.setOnRefreshListener {
            binding.apply {
                shimmerViewContainer.startShimmer()
                ViewUtils.show(shimmerViewContainer)
                // Sections are appended to llContainer by inflateHomeScreen. Clearing them first
                // keeps a refresh from stacking a second copy of every section. The web views nested
                // in them go too.
                childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commit() }
                llContainer.removeAllViews()
                // Kept hidden, along with the social row and timeout image, until the observer
                // shows the new result.
                ViewUtils.gone(llContainer)
                ViewUtils.gone(llSocialIcons)
                ViewUtils.gone(ivTimeout)

                // Uses the same URL as the first request, so the same non-null rule applies.
                viewModel.getAsyncDashboard(defaultData.api_version_info?.api_ams_wc_get_async_dashboard?.apiUrl!!)
            }
        }

        binding.run {
            // All eight icons share this fragment as their listener; onClick tells them apart by
            // view id.
            Utils.setOnClickListener(
                this@HomeFragment,
                ivFacebook,
                ivGoogle,
                ivLinkedin,
                ivInstagram,
                ivTwitter,
                ivPinterest,
                ivYoutube,
                ivTumblr
            )
        }
    }

    /**
     * Filters and orders the sections, then either hands over to a full-screen web view or builds
     * each section. For example, enabled items at positions 3, 1 and 2 are built in the order 1,
     * 2, 3, and disabled items never reach the builders. The social link row is updated on both
     * paths.
     */
    private fun inflateHomeScreen(dashboardData: DashboardData) {

        val filteredList =
            dashboardData.filter { ViewUtils.isEnabled(it.enable) }.sortedBy { it.position }

        // The takeover test sees only the enabled, sorted list, so a disabled header does not
        // block a lone web view from taking over.
        if (filteredList.isNotEmpty() && isWebviewEnabled(filteredList)) {
            // In both shapes isWebviewEnabled accepts, the last item is the web view. If it has no
            // value entries nothing is added at all, and the section loop is skipped too, so only
            // the social row can appear.
            if (filteredList[filteredList.size - 1].style.view_type == "web_view" && !filteredList[filteredList.size - 1].value.isNullOrEmpty()) {
                val webviewFragment = CustomWebFragment()
                val bundle = Bundle()
                // Only the first value entry's target_url is used as the page to load.
                bundle.putString("url", filteredList[filteredList.size - 1].value!![0].target_url)
                bundle.putBoolean("fromBottom", true)
                // True for [home_header, web_view], since the header survived the enabled filter;
                // false for [web_view], whose first item is not a header.
                bundle.putBoolean("disable_home_header", disableWebviewHeader(filteredList))
                webviewFragment.arguments = bundle
                (requireActivity() as HomeActivity).isHomeWebviewEnabled(webviewFragment)
                (requireActivity() as HomeActivity).removeSubFragment(this)
                (requireActivity() as HomeActivity).addFragment(webviewFragment)
            }

        } else {
            // Each item is dispatched on its view_type. Types not listed, home_header among them,
            // add nothing. Each isEnabled check repeats the filter above, so every item reaching
            // this point already passes it.
            filteredList.forEach {
                when (it.style.view_type) {
                    "banner" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            // The banner builder adds no separator after its section, unlike the
                            // blog builders.
                            addMainBanner(it)
                    }

                    "blog_cat_2x2" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            addBlogCategories(it)
                    }

                    "blog_2x2" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            addPopularBlogs(it)
                    }

                    "blog_banner" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            addBlogBanner(it)
                    }

                    "blog_1xn" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            addRecentBlogs(it)
                    }

                    "page_nx1" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            // The pages builder adds no separator after its section.
                            addPages(it)
                    }

                    "web_view" -> {
                        if (ViewUtils.isEnabled(it.enable))
                            // Nested web views are added as child fragments, not plain layouts;
                            // the refresh handler removes them through childFragmentManager.
                            addWebview(it)
                    }
                }
            }
        }

        // The let has no safe call, so a missing app_social_links object hides the whole row.
        // Otherwise each icon shows only if its link is non-empty, and the row shows if at least
        // one icon does. For example, with only youtube set, the row appears with that single
        // icon.
        defaultData.theme?.app_settings?.app_social_links.let {
            if (it == null)
                ViewUtils.gone(binding.llSocialIcons)
            else {
                defaultData.theme?.app_settings?.app_social_links?.let { socialLinks ->
                    ViewUtils.visibleOnlyIf(binding.ivFacebook, socialLinks.facebook?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivGoogle, socialLinks.google?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivLinkedin, socialLinks.linkedin?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivInstagram, socialLinks.instagram?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivTwitter, socialLinks.twitter?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivPinterest, socialLinks.pintrest?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivYoutube, socialLinks.youtube?.isNotEmpty() ?: false)
                    ViewUtils.visibleOnlyIf(binding.ivTumblr, socialLinks.tumblr?.isNotEmpty() ?: false)
                }
                ViewUtils.visibleOnlyIf(
                    binding.llSocialIcons,
                    Utils.isAnyViewVisible(
                        binding.ivFacebook,
                        binding.ivGoogle,
                        binding.ivLinkedin,
                        binding.ivInstagram,
                        binding.ivTwitter,
                        binding.ivPinterest,
                        binding.ivYoutube,
                        binding.ivTumblr,
                    )
                )
            }
        }

    }

    /**
     * True only for exactly [web_view] or exactly [home_header, web_view]. Any other length or
     * order gives false, so [home_header, banner, web_view] is built section by section.
     */
    private fun isWebviewEnabled(dashboardData: List<DashboardDataItem>): Boolean {

        return if (dashboardData.size == 1 && dashboardData[0].style.view_type == "web_view") true
        else dashboardData.size == 2 && dashboardData[0].style.view_type == "home_header" &&
                dashboardData[1].style.view_type == "web_view"
    }

    /**
     * Reads index 0 without a size check, so the list must not be empty; its one caller checks
     * isNotEmpty first.
     */
    private fun disableWebviewHeader(dashboardData: List<DashboardDataItem>): Boolean {

        return dashboardData[0].style.view_type == "home_header" &&
                ViewUtils.isEnabled(dashboardData[0].enable)
    }

    /**
     * Builds the top banner. It shows the first value's image if there is one, and otherwise a
     * solid background colour. The text, font colour, size, typeface and alignment are styled
     * separately.
     */
    private fun addMainBanner(dashboardData: DashboardDataItem) {
        // addLayout has already appended the banner to llContainer, so the order of sections on
        // screen follows the order of calls.
        val view = addLayout(R.layout.layout_banner)

        val rlBanner = view.findViewById<RelativeLayout>(R.id.ll_banner)
        val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
        val tvBanner = view.findViewById<TextView>(R.id.tv_banner)
        val acvBanner = view.findViewById<AmsComposeView>(R.id.ams_compose_view)
        // Posted so the width is measured first. The minimum height becomes 40% of it, so a 1080
        // px wide view gets at least 432 px.
        acvBanner.post { acvBanner.minimumHeight = (acvBanner.width * 0.4).toInt() }

        // The image branch and the colour branch never both run; a banner with an image keeps its
        // layout background.
        if (ViewUtils.hasData(dashboardData.value)) { //Check if data exists
            ViewUtils.show(ivBanner)
            val imageLoader = Coil.imageLoader(ivBanner.context)
            // Coil loads only the first entry's image_src into ivBanner, asynchronously.
            val request = ImageRequest.Builder(ivBanner.context)
                .data(dashboardData.value!![0].image_src)
                .target(ivBanner)
                .build()
            imageLoader.enqueue(request)
        } else {
            // Dynamic Color
            if (dashboardData.style.main_banner_solid_color_object?.app_data != null) {
                // The colour object takes precedence; the plain main_banner_solid_color string is
                // used only when the object or its app_data is null.
                dashboardData.style.main_banner_solid_color_object.app_data.let {
                    acvBanner.createBackgroundColor(
                        ColorUtils.getCustomBackgroundColor(
                            it
                        )
                    )
                }
            } else if (!dashboardData.style.main_banner_solid_color.isNullOrEmpty()) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // and nothing here catches it.
                rlBanner.setBackgroundColor(Color.parseColor(dashboardData.style.main_banner_solid_color))
            }
        }

        // Dynamic Color
        if (dashboardData.style.main_banner_font_color_object?.app_data != null) {
            // With a colour object present but an empty colors list, the text colour is left
            // unchanged, and the plain string is not tried.
            if (
                ViewUtils.hasData(dashboardData.style.main_banner_font_color_object.app_data.colors)
            )
                // Only the first colour entry is used; a null hex falls back to the default
                // literal.
                tvBanner.setTextColor(
                    ColorStateList.valueOf(
                        Color.parseColor(
                            dashboardData.style.main_banner_font_color_object.app_data.colors[0].hex
                                ?: "#000000"
                        )
                    )
                )
        } else if (dashboardData.style.main_banner_font_color?.isNotEmpty() == true) {
            tvBanner.setTextColor(
                Color.parseColor(
                    dashboardData.style.main_banner_font_color
                )
            )
        }

        tvBanner.text = dashboardData.style.main_banner_text

        // The "px" suffix is stripped and the number is scaled by 1.4. For example, "20px" becomes
        // 28.0, which the textSize setter takes as sp. A value that is not a number after
        // stripping throws NumberFormatException outside any try.
        if (dashboardData.style.main_banner_font_size.isNotEmpty()) {
            tvBanner.textSize =
                (dashboardData.style.main_banner_font_size.replace("px", "")
                    .toDouble() * 1.4).toFloat()
        }

        try {
            // The font is loaded from assets as fonts/<name>.ttf, so a name X becomes
            // "fonts/X.ttf". A missing file throws, the catch below prints it, and the default
            // typeface stays.
            if (!dashboardData.style.main_banner_font_name.isNullOrEmpty()) {
                tvBanner.typeface = Typeface.createFromAsset(
                    requireContext().assets,
                    "fonts/" + dashboardData.style.main_banner_font_name + ".ttf"
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Alignment comes from the theme's dashboard settings, not from this item's style.
        // "flex-end" maps to END, "flex-start" to START and any other value centres the text; a
        // null setting leaves gravity as it is.
        defaultData.theme?.dashboard_screen?.main_banner_text_align?.let {
            tvBanner.gravity = when (it) {
                "flex-end" -> Gravity.END
                "flex-start" -> Gravity.START
                else -> Gravity.CENTER_HORIZONTAL
            }
        }


    }



    /**
     * Builds the category grid section: background and button colours, header, a "see all" button
     * and a grid of categories with uncategorised ones removed. The section is hidden when no
     * categories remain.
     */
    private fun addBlogCategories(dashboardData: DashboardDataItem) {
        val view = addLayout(R.layout.layout_blog_categories)

        val rlParent = view.findViewById<RelativeLayout>(R.id.rl_blog_category_parent)
        val tvHeader = view.findViewById<TextView>(R.id.tv_header_label)
        val rvCategories = view.findViewById<RecyclerView>(R.id.rv_blog_categories)
        val acvBackground = view.findViewById<AmsComposeView>(R.id.acv_blog_background)
        val cvSeeAll = view.findViewById<CardView>(R.id.cv_more_info)
        val ivSeeAll = view.findViewById<ImageView>(R.id.iv_more_info)

        // With no colour object, a non-empty hex string colours the layout itself. With an object,
        // its app_data is drawn by the compose background instead.
        if (dashboardData.style.section_bg_color_object == null) {
            // Dynamic Color
            if (dashboardData.style.section_bg_color?.isNotEmpty() == true)
                rlParent.setBackgroundColor(
                    Color.parseColor(
                        dashboardData.style.section_bg_color
                    )
                )
        } else {
            dashboardData.style.section_bg_color_object.app_data.let {
                acvBackground.createBackgroundColor(
                    ColorUtils.getCustomBackgroundColor(
                        it
                    )
                )
            }
        }

        // "See all" opens CategoryFragment, passing the section label as postTitle.
        cvSeeAll.setOnClickListener {
            val fragment = CategoryFragment()
            val fragmentBundle = Bundle()
            fragmentBundle.putString("postTitle", dashboardData.label)
            fragment.arguments = fragmentBundle
            addFragment(fragment)
        }
        tvHeader.text = dashboardData.label

        // Dynamic Color
        if (dashboardData.style.section_heading_color_object?.app_data == null) {
            // With no usable colour object, the plain heading string is parsed directly, with no
            // default; the same holds for the button text colour below.
            tvHeader.setTextColor(Color.parseColor(dashboardData.style.section_heading_color))
        } else if (ViewUtils.hasData(dashboardData.style.section_heading_color_object.app_data.colors))
            tvHeader.setTextColor(
                Color.parseColor(
                    dashboardData.style.section_heading_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_text_color_object?.app_data == null)
            // The see-all arrow is tinted instead of given a text colour, and only the first
            // colour entry is used.
            ivSeeAll.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_text_color_object.app_data.colors))
            ivSeeAll.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_color_object?.app_data == null) {
            // The button card falls back to the default literal when both the colour object and
            // the plain string are missing.
            cvSeeAll.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color ?: "#FFFFFF"
                )
            )
        } else if (ViewUtils.hasData(dashboardData.style.section_button_color_object.app_data.colors))
            cvSeeAll.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color_object.app_data.colors[0].hex
                        ?: "#FFFFFF"
                )
            )

        // The cast does not copy, so the removals below also change this item's own value list. A
        // null or empty value gives a fresh empty list instead.
        val categories = if (!dashboardData.value.isNullOrEmpty()) dashboardData.value as ArrayList<Value> else ArrayList()

        // Removes categories whose slug is "uncategorized" or "uncategorised", ignoring case. The
        // loop runs from the end, so a removal never shifts an entry that is still to be checked,
        // and the i < categories.size check keeps each index inside the current list.
        for (i in categories.size downTo 0) {
            if (i < categories.size && (categories[i].slug.equals(
                    "uncategorized",
                    ignoreCase = true
                ) || categories[i].slug.equals(
                    "uncategorised",
                    ignoreCase = true
                ))
            ) {
                categories.remove(categories[i])
            }
        }

        // The section is hidden rather than skipped: the adapter and the separator are still set
        // up for it.
        if (categories.isEmpty()) {
            ViewUtils.gone(rlParent)
        }

        // The column count comes straight from the item's style.
        rvCategories.layoutManager =
            GridLayoutManager(requireContext(), dashboardData.style.blog_categories_columns)
        // Tapping a category opens PostBlogListFragment, passing the category id and title.
        rvCategories.adapter =
            BlogCategoriesAdapter(requireContext(), categories, dashboardData.style) { id, title ->
                val fragment = PostBlogListFragment()
                val bundle = Bundle()
                bundle.putString("categories", id)
                bundle.putString("category_title", title)
                fragment.arguments = bundle
                addFragment(fragment)
            }

        // Turned off so the grid lets the outer page do the scrolling instead of taking scroll
        // gestures itself.
        rvCategories.isNestedScrollingEnabled = false

        // Posted because rlParent has no measured height until after layout; the compose
        // background is then stretched to cover the whole section.
        rvCategories.post {
            acvBackground.minimumHeight = rlParent.height
        }

        // A one-pixel separator is appended after the section, even when the section was hidden
        // above.
        addSeparator()
    }

    /**
     * Builds a swipeable pager of blog posts with tab indicators, a header and a see-all button
     * leading to the sticky post list.
     */
    private fun addBlogBanner(dashboardData: DashboardDataItem) {
        val view = addLayout(R.layout.layout_blog_banner)
        val llParent = view.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground =
            view.findViewById<AmsComposeView>(R.id.acv_blog_banner_background)
        val tvHeader = view.findViewById<TextView>(R.id.tv_header_label)

        val cvSeeAll = view.findViewById<CardView>(R.id.cv_more_info)
        val ivSeeAll = view.findViewById<ImageView>(R.id.iv_more_info)

        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)

        // An item with no posts hides the section but still gets its pager, mediator and
        // separator.
        if (dashboardData.value.isNullOrEmpty()) {
            ViewUtils.gone(llParent)
        }

        if (dashboardData.style.section_bg_color_object == null) {
            if (!dashboardData.style.section_bg_color.isNullOrEmpty())
                llParent.setBackgroundColor(Color.parseColor(dashboardData.style.section_bg_color))
        } else {
            dashboardData.style.section_bg_color_object.app_data.let {
                acvBackground.createBackgroundColor(ColorUtils.getCustomBackgroundColor(it))
                // This reads the height before layout; the posted call after the adapter is set
                // gives the measured value.
                acvBackground.minimumHeight = llParent.height
            }
        }

        tvHeader.text = dashboardData.label

        // Dynamic Color
        if (dashboardData.style.section_heading_color_object?.app_data == null) {
            tvHeader.setTextColor(Color.parseColor(dashboardData.style.section_heading_color))
        } else if (ViewUtils.hasData(dashboardData.style.section_heading_color_object.app_data.colors))
            tvHeader.setTextColor(
                Color.parseColor(
                    dashboardData.style.section_heading_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_text_color_object?.app_data == null)
            ivSeeAll.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_text_color_object.app_data.colors))
            ivSeeAll.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_color_object?.app_data == null)
            cvSeeAll.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color ?: "#FFFFFF"
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_color_object.app_data.colors))
            cvSeeAll.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color_object.app_data.colors[0].hex
                        ?: "#FFFFFF"
                )
            )

        // A null value gives an empty pager; the adapter gets the list itself, not a copy.
        val blogList: List<Value> = dashboardData.value ?: ArrayList()
        // Tapping a post opens DetailsFragment with the id as a string, the title and fromPost set
        // to true.
        viewPager.adapter = BlogBannerAdapter(blogList) { id, title ->
            val fragment = DetailsFragment()
            val fragmentBundle = Bundle()
            fragmentBundle.putString("postId", id.toString())
            fragmentBundle.putString("postTitle", title)
            fragmentBundle.putBoolean("fromPost", true)
            fragment.arguments = fragmentBundle
            addFragment(fragment)
        }

        // Re-applied after layout so the compose background matches the section's real height.
        viewPager.post {
            acvBackground.minimumHeight = llParent.height
        }

        // attaching tab mediator.
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->

        }.attach()

        // "See all" opens PostBlogListFragment with is_sticky set and no title.
        cvSeeAll.setOnClickListener {
            val fragment = PostBlogListFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_sticky", true)
            fragment.arguments = bundle
            addFragment(fragment)
        }

        addSeparator()
    }

    /**
     * Builds a two-column grid of blog posts with dividers, a header and a "more" button. The
     * section is hidden when the item has no posts.
     */
    private fun addPopularBlogs(dashboardData: DashboardDataItem) {
        val view = addLayout(R.layout.layout_popular_blogs)

        val rlParent = view.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground =
            view.findViewById<AmsComposeView>(R.id.acv_popular_blogs_background)
        val acvItemBackground =
            view.findViewById<AmsComposeView>(R.id.acv_popular_blog_item_background)
        val cvSeeAll = view.findViewById<CardView>(R.id.cv_blogs)
        val rvPopularBlogs = view.findViewById<RecyclerView>(R.id.rv_popular_blogs)
        val tvHeader = view.findViewById<TextView>(R.id.tv_header_label)

        val cvMoreinfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreinfo = view.findViewById<ImageView>(R.id.iv_more_info)

        // Same colour rule as the other sections: a plain hex string on the layout, or the object
        // drawn by the compose background.
        if (dashboardData.style.section_bg_color_object == null) {
            // Dynamic Color
            if (!dashboardData.style.section_bg_color.isNullOrEmpty())
                rlParent.setBackgroundColor(Color.parseColor(dashboardData.style.section_bg_color))
        } else {
            dashboardData.style.section_bg_color_object.app_data.let {
                acvBackground.createBackgroundColor(
                    ColorUtils.getCustomBackgroundColor(
                        it
                    )
                )
            }
        }

        // Dynamic Color
        if (dashboardData.style.section_button_color_object == null) {
            // With no button colour object, cvSeeAll gets the plain string or the default literal.
            cvSeeAll.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color ?: "#FFFFFF"
                )
            )
        } else if (dashboardData.style.section_button_color_object?.app_data != null)
            // When the object is present, it colours the item background compose view instead, and
            // cvSeeAll keeps its layout colour.
            dashboardData.style.section_button_color_object?.app_data?.let {
                acvItemBackground.createBackgroundColor(
                    ColorUtils.getCustomBackgroundColor(
                        it
                    )
                )
            }

        // "More" opens the sticky post list titled with the section label.
        cvMoreinfo.setOnClickListener {
            val fragment = PostBlogListFragment()
            val bundle = Bundle()
            bundle.putString("postTitle", dashboardData.label)
            bundle.putBoolean("is_sticky", true)
            fragment.arguments = bundle
            addFragment(fragment)
        }

        tvHeader.text = dashboardData.label

        // Dynamic Color
        if (dashboardData.style.section_heading_color_object?.app_data == null) {
            tvHeader.setTextColor(Color.parseColor(dashboardData.style.section_heading_color))
        } else if (ViewUtils.hasData(dashboardData.style.section_heading_color_object.app_data.colors))
            tvHeader.setTextColor(
                Color.parseColor(
                    dashboardData.style.section_heading_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_text_color_object?.app_data == null)
            ivMoreinfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_text_color_object.app_data.colors))
            ivMoreinfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_color_object?.app_data == null)
            // The more-info card follows the same object-first rule, independently of the cvSeeAll
            // colouring above.
            cvMoreinfo.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color ?: "#FFFFFF"
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_color_object.app_data.colors))
            cvMoreinfo.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color_object.app_data.colors[0].hex
                        ?: "#FFFFFF"
                )
            )

        // The column count is fixed at two here, unlike the category grid, which reads it from the
        // style.
        rvPopularBlogs.layoutManager = GridLayoutManager(requireContext(), 2)
        val blogList: List<Value> = dashboardData.value ?: ArrayList()
        rvPopularBlogs.adapter = PopularBlogsAdapter(blogList) { id, title ->
            val fragment = DetailsFragment()
            val fragmentBundle = Bundle()
            fragmentBundle.putString("postId", id.toString())
            fragmentBundle.putString("postTitle", title)
            fragmentBundle.putBoolean("fromPost", true)
            fragment.arguments = fragmentBundle
            addFragment(fragment)
        }
        rvPopularBlogs.post {
            acvBackground.minimumHeight = rlParent.height
        }
        // Two decorations with the same drawable, one horizontal and one vertical, draw the lines
        // between grid cells. The !! throws if the drawable cannot be loaded.
        var dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.bg_grid_divider
            )!!
        )
        rvPopularBlogs.addItemDecoration(dividerItemDecoration)

        dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(
            AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.bg_grid_divider
            )!!
        )
        rvPopularBlogs.addItemDecoration(dividerItemDecoration)

        // Hidden only after everything is built, so an empty item still adds its layout and its
        // separator.
        if (dashboardData.value.isNullOrEmpty()) {
            ViewUtils.gone(rlParent)
        }

        addSeparator()
    }

    /**
     * Builds a horizontally scrolling list of recent posts with a header and a "more" button.
     */
    private fun addRecentBlogs(dashboardData: DashboardDataItem) {
        val view = addLayout(R.layout.layout_recent_blogs)

        val rlParent = view.findViewById<RelativeLayout>(R.id.rl_parent)
        val acvBackground =
            view.findViewById<AmsComposeView>(R.id.acv_recent_blog_background)
        val tvHeader = view.findViewById<TextView>(R.id.tv_header_label)
        val rvRecentBlogs = view.findViewById<RecyclerView>(R.id.rv_recent_blogs)

        val cvMoreinfo = view.findViewById<CardView>(R.id.cv_more_info)
        val ivMoreinfo = view.findViewById<ImageView>(R.id.iv_more_info)
        // Dynamic Color
        if (dashboardData.style.section_bg_color_object == null ) {
            // Unlike the other sections, the background is always set here: a null or empty string
            // falls back to the default literal.
            rlParent.setBackgroundColor(Color.parseColor(dashboardData.style.section_bg_color.takeUnless { it.isNullOrEmpty() } ?: "#FFFFFF"))
        } else if (dashboardData.style.section_bg_color_object.app_data != null) {
            dashboardData.style.section_bg_color_object.app_data.let {
                acvBackground.createBackgroundColor(
                    ColorUtils.getCustomBackgroundColor(
                        it
                    )
                )
            }
        }

        // "More" opens the post list titled with the label, without is_sticky.
        cvMoreinfo.setOnClickListener {
            val fragment = PostBlogListFragment()
            val bundle = Bundle()
            bundle.putString("postTitle", dashboardData.label)
            fragment.arguments = bundle
            addFragment(fragment)
        }

        tvHeader.text = dashboardData.label

        // Dynamic Color
        if (dashboardData.style.section_heading_color_object?.app_data == null) {
            tvHeader.setTextColor(Color.parseColor(dashboardData.style.section_heading_color))
        } else if (ViewUtils.hasData(dashboardData.style.section_heading_color_object.app_data.colors))
            tvHeader.setTextColor(
                Color.parseColor(
                    dashboardData.style.section_heading_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_text_color_object?.app_data == null)
            ivMoreinfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_text_color_object.app_data.colors))
            ivMoreinfo.imageTintList = ColorStateList.valueOf(
                Color.parseColor(
                    dashboardData.style.section_button_text_color_object.app_data.colors[0].hex
                        ?: "#000000"
                )
            )

        // Dynamic Color
        if (dashboardData.style.section_button_color_object?.app_data == null)
            cvMoreinfo.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color ?: "#FFFFFF"
                )
            )
        else if (ViewUtils.hasData(dashboardData.style.section_button_color_object.app_data.colors))
            cvMoreinfo.setCardBackgroundColor(
                Color.parseColor(
                    dashboardData.style.section_button_color_object.app_data.colors[0].hex
                        ?: "#FFFFFF"
                )
            )

        // Horizontal and not reversed, so posts scroll sideways in list order.
        rvRecentBlogs.layoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.HORIZONTAL, false
        )

        val blogList: List<Value> = dashboardData.value ?: ArrayList()
        // The adapter also receives the style, and the tap callback passes the id through as
        // given.
        rvRecentBlogs.adapter =
            RecentBlogsAdapter(blogList, dashboardData.style) { id, title ->
                val fragment = DetailsFragment()
                val fragmentBundle = Bundle()
                fragmentBundle.putString("postId", id)
                fragmentBundle.putString("postTitle", title)
                fragmentBundle.putBoolean("fromPost", true)
                fragment.arguments = fragmentBundle
                addFragment(fragment)
            }

        // Posted so the compose background is sized after layout, as in the other sections.
        rvRecentBlogs.post {
            acvBackground.minimumHeight = rlParent.height
        }

        if (dashboardData.value.isNullOrEmpty()) {
            ViewUtils.gone(rlParent)
        }

        addSeparator()
    }

    /**
     * Builds the pages list, showing at most five rows. Longer lists show four and a "more" row
     * that opens the full list. The list's own tap opens each page either as a web view or as a
     * details screen.
     */
    private fun addPages(dashboardData: DashboardDataItem) {
        val view = addLayout(R.layout.layout_home_pages)
        val rvPages = view.findViewById<RecyclerView>(R.id.rv_pages)
        val llParent = view.findViewById<LinearLayout>(R.id.ll_parent)
        val rlMorePages = view.findViewById<RelativeLayout>(R.id.rl_more_pages)
        val tvMorePages = view.findViewById<TextView>(R.id.tv_more)
        val ivMorePages = view.findViewById<ImageView>(R.id.iv_more_arrow)

        val pagesList: List<Value> = dashboardData.value ?: ArrayList()

        // More than five pages shows the first four and the "more" row. For example, six pages
        // give four rows plus "more", while exactly five are all shown without it. subList returns
        // a view, not a copy.
        var trimList =
            if (pagesList.size > 5)
                pagesList.subList(0, 4)
            else pagesList

        if (pagesList.size > 5)
            ViewUtils.show(rlMorePages)

        rvPages.layoutManager = LinearLayoutManager(requireContext())
        // The CMS setting decides on each tap: enabled opens CustomWebFragment with the page link,
        // and otherwise DetailsFragment opens with the page id and title. A missing setting makes
        // the !! throw when a page is tapped.
        rvPages.adapter = HomePageListAdapter(trimList) { pages ->
            val fragment = if (ViewUtils.isEnabled(defaultData.theme?.app_settings?.cms_settings?.enable_web_view_interface_bool?.toInt()!!)) {
                CustomWebFragment().apply {
                    arguments =
                        Bundle().apply {
                            putString("url", pages.link)
                        }
                }
            } else {
                DetailsFragment().apply {
                    arguments =
                        Bundle().apply {
                            putString("pageId", pages.id.toString())
                            putString("pageTitle", pages.title.rendered)
                        }
                }
            }
            addFragment(fragment)
        }

        // Hides the whole pages block when there are no pages; no separator is added either way.
        if (trimList.isEmpty()) {
            ViewUtils.gone(llParent)
        }

        rlMorePages.setOnClickListener {
            // The full, untrimmed list is stored through ApiData before PageListFragment opens
            // with open_more_pages set.
            ApiData.getInstance().storeMorePagesData(requireContext(), dashboardData.value as ArrayList<Value>)
            val pagesFragment = PageListFragment()
            val bundle = Bundle()
            bundle.putBoolean("open_more_pages", true)
            bundle.putString("postTitle", getString(R.string.all_pages))
            pagesFragment.arguments = bundle
            addFragment(pagesFragment)

        }
    }

    /**
     * Appends a full-width, one-pixel-high line in the separator colour after the section that was
     * added last.
     */
    private fun addSeparator() {
        val separator = View(requireContext())

        separator.layoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.MATCH_PARENT,
            1
        )
        separator.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.home_views_separator
            )
        )
        // Added directly to llContainer, so it lands after the section just built and is cleared
        // with the rest on refresh.
        binding.llContainer.addView(separator)

    }

    /**
     * Embeds a web page as a child fragment inside the dashboard. It returns without adding
     * anything when the first value has no target URL.
     */
    private fun addWebview(dashboardData: DashboardDataItem) {
        var targetUrl: String? = ""
        // Only the first value entry is read; with no entries the URL stays empty and the method
        // returns.
        if (ViewUtils.hasData(dashboardData.value))
            targetUrl = dashboardData.value!![0].target_url
        if (targetUrl.isNullOrEmpty()) {
            return
        }

        // Full width, and as tall as the child fragment's content, inside the vertical container.
        val frameLayout = FrameLayout(requireContext())
        frameLayout.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // A generated id gives each web view item its own container, so several web view sections
        // do not collide.
        frameLayout.id = View.generateViewId()

        val webviewFragment = CustomWebFragment()
        webviewFragment.arguments =
            Bundle().apply {
                putString("url", targetUrl)
                putBoolean("is_nested_webview", true)
                // Flags the page as nested and without a header.
                putBoolean("disable_home_header", true)
            }
        binding.llContainer.addView(frameLayout)

        // The add is committed asynchronously after the frame is already in llContainer. Every
        // nested web view uses the same tag, so they cannot be told apart by tag.
        childFragmentManager.beginTransaction().add(frameLayout.id, webviewFragment, "someTag1")
            .commit()
    }

    /**
     * Inflates with llContainer as parent so the root gets proper layout params, but does not
     * attach it. The explicit addView then appends it, and the inflated root is returned rather
     * than the container.
     */
    private fun addLayout(layout: Int): View {
        val view = layoutInflater.inflate(layout, binding.llContainer, false)
        binding.llContainer.addView(view)
        return view
    }

    /**
     * Passes the left button type on to leftButtonHandle together with this fragment.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /**
     * The search button opens SearchFragment for posts, with fromSearch and search_post set.
     */
    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        super.onRightButtonClick(rightButton)
        val fragment = SearchFragment()
        val fragmentBundle = Bundle()
        fragmentBundle.putBoolean("fromSearch", true)
        fragmentBundle.putBoolean("search_post", true)
        fragment.arguments = fragmentBundle
        addFragment(fragment)
    }

    /**
     * Maps each social icon's id to its link and opens it in a custom tab. A null link is passed
     * on as an empty string, and when the social links object is null a click does nothing.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            defaultData.theme?.app_settings?.app_social_links?.let {
                when (v.id) {
                    R.id.iv_facebook -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.facebook ?: ""
                    )

                    R.id.iv_google -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.google ?: ""
                    )

                    R.id.iv_instagram -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.instagram ?: ""
                    )

                    R.id.iv_linkedin -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.linkedin ?: ""
                    )

                    R.id.iv_pinterest -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.pintrest ?: ""
                    )

                    R.id.iv_tumblr -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.tumblr ?: ""
                    )

                    R.id.iv_twitter -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.twitter ?: ""
                    )

                    R.id.iv_youtube -> Utils.openLinkInCustomTab(
                        requireContext(),
                        it.youtube ?: ""
                    )
                }
            }
        }

    }

    /**
     * Inflated without attaching to the container.
     */
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentHomeBinding.inflate(inflater, container, false)

    /**
     * Builds the repository on an API instance created from remoteDataSource.
     */
    override fun getFragmentRepository(): HomeRepository {
        return HomeRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    }

    /**
     * Tells BaseFragment which view model class to create for viewModel.
     */
    override fun getViewModel() = HomeViewModel::class.java
}
