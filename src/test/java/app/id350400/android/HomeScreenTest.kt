/*
 * Robolectric tests of the home screen. Each test serves a dashboard from a local MockWebServer,
 * stores default data that points the dashboard URL at that server, starts HomeActivity, and waits
 * until the loading placeholder is hidden. Sections are found by their view_type tag inside
 * ll_container. After each tap the main looper is idled so that fragment transactions commit.
 * Opened screens are checked by class and by their exact argument map, and dashboards are built
 * from the items in the dashboard file, often changed in place before they are served.
 */
package app.id350400.android

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.id350400.android.network.ApiData
import app.id350400.android.ui.activities.HomeActivity
import app.id350400.android.ui.fragments.CategoryFragment
import app.id350400.android.ui.fragments.CustomWebFragment
import app.id350400.android.ui.fragments.DetailsFragment
import app.id350400.android.ui.fragments.PageListFragment
import app.id350400.android.ui.fragments.PostBlogListFragment
import app.id350400.android.ui.fragments.SearchFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.android.material.tabs.TabLayout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * There is one server per test instance, shut down after each test, and each queued reply
     * serves exactly one request.
     */
    private val server = MockWebServer()
    private lateinit var activity: HomeActivity

    @After
    fun stopServer() = server.shutdown()

    /**
     * The file is read fresh on every call, so changing one copy never affects later ones; item
     * throws when no enabled item of that type exists.
     */
    private fun stubDashboard() = JSONArray(File("stubs/site/dashboard.json").readText())

    /** The stub dashboard's enabled item of this view type. */
    private fun item(type: String): JSONObject = stubDashboard().let { items ->
        (0 until items.length()).map { items.getJSONObject(it) }
            .first { it.getJSONObject("style").getString("view_type") == type && it.getInt("enable") == 1 }
    }

    /**
     * Items appear in the order given, and the home screen orders them by position, as the first
     * test checks.
     */
    private fun dashboard(vararg items: JSONObject) = JSONArray(items.toList())

    /** The reply is delayed a little, as over a network, so that it never comes within the call. */
    private fun enqueue(dashboard: JSONArray, code: Int = 200) = server.enqueue(
        MockResponse().setResponseCode(code).setBody(dashboard.toString()).setHeadersDelay(100, TimeUnit.MILLISECONDS)
    )

    /**
     * Serves [dashboard], stores the bundled default data pointed at this server and changed by
     * [change], starts HomeActivity as the launcher does and waits for the home screen to load.
     */
    private fun start(
        dashboard: JSONArray = stubDashboard(),
        code: Int = 200,
        menu: Boolean = true,
        change: (JSONObject) -> Unit = {}
    ) {
        enqueue(dashboard, code)
        // server.url also starts the server on a local port.
        val data = JSONObject(File("src/main/assets/default_data.json").readText())
        data.getJSONObject("api_version_info").getJSONObject("api_ams_wc_get_async_dashboard")
            .put("apiUrl", server.url("/dashboard.json").toString())
        // The change runs after the URL is set, so it can override any part, the URL included.
        change(data)
        // commit writes synchronously, so the data is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("api_data", 0).edit()
            .putString(ApiData.DEFAULT_DATA, data.toString()).commit()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        // The flag is set between create and start, before the activity is resumed or shown.
        controller.get().isMenuEnabled = menu
        activity = controller.start().resume().visible().get()
        waitForLoad()
    }

    /**
     * Polls for about five seconds at most, 500 rounds of 10 ms, because the reply arrives on a
     * real network thread and must then run on the paused main looper.
     */
    private fun waitForLoad() {
        repeat(500) {
            idle()
            // A missing placeholder also ends the wait, and the final idle runs whatever the last
            // result posted.
            if (activity.findViewById<View>(R.id.shimmer_view_container)?.visibility != View.VISIBLE) return idle()
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun theme(data: JSONObject, part: String) = data.getJSONObject("theme").getJSONObject(part)

    /**
     * Tags are view_type strings, and a hidden section keeps its tag, so it is still found.
     */
    private fun section(tag: String): View = view<LinearLayout>(R.id.ll_container).findViewWithTag(tag)

    private fun <T : View> inSection(tag: String, id: Int): T = section(tag).findViewById(id)

    /**
     * Lists each child's tag in display order. An untagged FrameLayout, the holder of a nested web
     * view, counts as "web_view", and other untagged children are skipped.
     */
    private fun sections() = view<LinearLayout>(R.id.ll_container).let { container ->
        (0 until container.childCount).map { container.getChildAt(it) }
            .mapNotNull { it.tag ?: if (it is FrameLayout) "web_view" else null }
    }

    /** Taps [view] and gives back the screen it opened. */
    private fun tap(view: View): Fragment {
        view.performClick()
        // Idling commits the fragment transaction that the click scheduled, so the newest fragment
        // is last in the list.
        idle()
        return activity.supportFragmentManager.fragments.last()
    }

    /**
     * Fails if the row at that position has not been laid out.
     */
    private fun tapItem(list: RecyclerView, position: Int) = tap(list.findViewHolderForAdapterPosition(position)!!.itemView)

    /**
     * Flattens the bundle so that assertScreen can compare all keys at once; an extra or missing
     * key fails the comparison.
     */
    private fun arguments(fragment: Fragment) = fragment.requireArguments().let { bundle ->
        bundle.keySet().associateWith { bundle.get(it) }
    }

    private fun assertScreen(type: KClass<out Fragment>, arguments: Map<String, Any>, screen: Fragment) {
        assertEquals(type, screen::class)
        assertEquals(arguments, arguments(screen))
    }

    /** Every web view screen, on its own or nested in the home screen. */
    private fun webViews() = activity.supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<CustomWebFragment>()

    /**
     * The title bar's child 1 is its heading; the tests also treat child 0 as the menu button and
     * child 2 as search.
     */
    private fun heading(fragment: Fragment) = ((fragment.requireView() as ViewGroup).getChildAt(0) as AMSTitleBar)
        .getChildAt(1).let { (it as TextView).text.toString() }

    @Test
    fun homeLoadsEnabledSectionsInPositionOrder() {
        start()
        // Only enabled items appear, ordered by position, and the web view is counted through its
        // FrameLayout.
        assertEquals(listOf("banner", "blog_cat_2x2", "blog_2x2", "blog_banner", "blog_1xn", "page_nx1", "web_view"), sections())
        // Exactly the path from the stored apiUrl was requested.
        assertEquals("/dashboard.json", server.takeRequest().path)
        assertEquals(View.GONE, view<View>(R.id.iv_timeout).visibility)
    }

    @Test
    fun failedFetchShowsTimeoutImageAndHidesSections() {
        // A 500 reply becomes a Failure, which shows the timeout image instead of the sections and
        // the placeholder.
        start(code = 500)
        assertEquals(View.VISIBLE, view<View>(R.id.iv_timeout).visibility)
        assertEquals(View.GONE, view<View>(R.id.ll_container).visibility)
        assertEquals(View.GONE, view<View>(R.id.shimmer_view_container).visibility)
    }

    @Test
    fun bannerShowsImageAndStyledText() {
        start()
        val text = inSection<TextView>("banner", R.id.tv_banner)
        assertEquals(View.VISIBLE, inSection<View>("banner", R.id.iv_banner).visibility)
        assertEquals("Welcome to the blog", text.text.toString())
        // 28sp is converted with the display metrics into pixels, the unit that textSize reports.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28f, activity.resources.displayMetrics), text.textSize)
        assertTrue(text.typeface != Typeface.DEFAULT)
        // The mask drops the vertical gravity bits and leaves only the horizontal start alignment.
        assertEquals(Gravity.START, text.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)
    }

    @Test
    fun bannerWithoutImagePaintsItsColours() {
        // An empty value list leaves the banner without an image.
        val banner = item("banner").put("value", JSONArray())
        start(dashboard(banner))
        assertEquals(View.GONE, inSection<View>("banner", R.id.iv_banner).visibility)
        assertTrue(inSection<View>("banner", R.id.ams_compose_view).background is GradientDrawable)

        // With a plain hex instead of the colour object, the section gets a solid ColorDrawable;
        // the expected 0xFF123456 is that hex with full alpha added.
        banner.getJSONObject("style").remove("main_banner_solid_color_object")
        banner.getJSONObject("style").put("main_banner_solid_color", "#123456")
        start(dashboard(banner))
        assertEquals(0xFF123456.toInt(), (section("banner").background as ColorDrawable).color)
    }

    @Test
    fun categoriesLeaveOutUncategorizedAndOpenTheirScreens() {
        val categories = item("blog_cat_2x2")
        // Index 1 is overwritten with a category whose slug is spelled Uncategorised, and the
        // expected count of three leaves it out.
        categories.getJSONArray("value").put(1, JSONObject("{id: 6, name: 'Misc', slug: 'Uncategorised'}"))
        start(dashboard(categories))
        val list = inSection<RecyclerView>("blog_cat_2x2", R.id.rv_blog_categories)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)

        val posts = tapItem(list, 0)
        // Category id 3 arrives as the string "3", and its name becomes the heading.
        assertScreen(PostBlogListFragment::class, mapOf("categories" to "3", "category_title" to "Travel"), posts)
        assertEquals("Travel", heading(posts))

        // Back pops the posts screen, which addFragment put on the back stack, before the more
        // link is tapped.
        activity.onBackPressed()
        idle()
        assertScreen(CategoryFragment::class, mapOf("postTitle" to "Categories"), tap(inSection("blog_cat_2x2", R.id.cv_more_info)))
    }

    @Test
    fun popularBlogsOpenPostsAndMore() {
        start(dashboard(item("blog_2x2").apply { getJSONObject("style").put("section_bg_color", "") }))
        val list = inSection<RecyclerView>("blog_2x2", R.id.rv_popular_blogs)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, list.itemDecorationCount)

        // Item 1 opens post 22, with postId passed as a string and fromPost as true.
        assertScreen(DetailsFragment::class, mapOf("postId" to "22", "postTitle" to "Slow travel", "fromPost" to true), tapItem(list, 1))

        val more = tap(inSection("blog_2x2", R.id.cv_more_info))
        assertScreen(PostBlogListFragment::class, mapOf("postTitle" to "Popular posts", "is_sticky" to true), more)
    }

    @Test
    fun blogBannerOpensPostsAndSeeAll() {
        start(dashboard(item("blog_banner")))
        // ViewPager2 keeps its pages in an internal RecyclerView, its child 0.
        val pages = inSection<ViewPager2>("blog_banner", R.id.view_pager).getChildAt(0) as RecyclerView
        assertEquals(3, inSection<TabLayout>("blog_banner", R.id.tab_layout).tabCount)

        assertScreen(DetailsFragment::class, mapOf("postId" to "11", "postTitle" to "Ten tips for better writing", "fromPost" to true), tapItem(pages, 0))

        // See-all passes only is_sticky, so the list screen gets no title argument.
        assertScreen(PostBlogListFragment::class, mapOf("is_sticky" to true), tap(inSection("blog_banner", R.id.cv_more_info)))
    }

    @Test
    fun recentBlogsOpenPosts() {
        start(dashboard(item("blog_1xn").apply { getJSONObject("style").put("section_bg_color", "") }))
        assertEquals(Color.WHITE, (inSection<View>("blog_1xn", R.id.rl_parent).background as ColorDrawable).color)
        val list = inSection<RecyclerView>("blog_1xn", R.id.rv_recent_blogs)
        // A horizontal layout manager makes the recent posts scroll sideways.
        assertTrue(list.layoutManager!!.canScrollHorizontally())

        assertScreen(DetailsFragment::class, mapOf("postId" to "31", "postTitle" to "Spring recipes", "fromPost" to true), tapItem(list, 0))
    }

    @Test
    fun sectionsWithoutItemsAreHidden() {
        // A category list holding only the uncategorized entry counts as empty, like the emptied
        // lists of the other sections.
        val categories = item("blog_cat_2x2").put("value", JSONArray("[{id: 1, slug: 'uncategorized'}]"))
        val others = listOf("blog_2x2", "blog_banner", "blog_1xn", "page_nx1").map { item(it).put("value", JSONArray()) }
        start(dashboard(categories, *others.toTypedArray()))
        listOf("blog_cat_2x2", "blog_2x2", "blog_banner", "blog_1xn", "page_nx1").forEach {
            // Empty sections stay in the container with their tags, but are GONE.
            assertEquals(it, View.GONE, section(it).visibility)
        }
    }

    @Test
    fun pagesShowFourAndMoreRowAndOpenInWebView() {
        start(dashboard(item("page_nx1")))
        val list = inSection<RecyclerView>("page_nx1", R.id.rv_pages)
        // The home section shows four of the file's seven pages.
        assertEquals(4, list.adapter!!.itemCount)

        // With the web view interface on, a page opens in CustomWebFragment with only its link.
        assertScreen(CustomWebFragment::class, mapOf("url" to "http://localhost:8000/pages/42.html"), tapItem(list, 1))

        // The more row opens the full list, which reads back all seven stored pages; the last
        // one's link is checked.
        val more = tap(inSection("page_nx1", R.id.rl_more_pages))
        assertScreen(PageListFragment::class, mapOf("open_more_pages" to true, "postTitle" to "All pages"), more)
        assertEquals("All pages", heading(more))
        val allPages = (more.requireView() as ViewGroup).getChildAt(1) as RecyclerView
        assertEquals(7, allPages.adapter!!.itemCount)
        assertEquals("http://localhost:8000/pages/47.html", arguments(tapItem(allPages, 6))["url"])
    }

    @Test
    fun pagesOpenDetailsWhenWebViewInterfaceIsOff() {
        val pages = item("page_nx1")
        // Removing index 6 before index 5 keeps the lower index on the same page, and five pages
        // remain.
        pages.getJSONArray("value").apply { remove(6); remove(5) }
        start(dashboard(pages)) { theme(it, "app_settings").getJSONObject("cms_settings").put("enable_web_view_interface_bool", 0) }
        val list = inSection<RecyclerView>("page_nx1", R.id.rv_pages)
        // All five pages show, and the more row stays hidden.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(View.GONE, inSection<View>("page_nx1", R.id.rl_more_pages).visibility)

        // With the flag at 0 the page opens in DetailsFragment, which gets its id and title
        // instead of a URL.
        assertScreen(DetailsFragment::class, mapOf("pageId" to "41", "pageTitle" to "About"), tapItem(list, 0))
    }

    @Test
    fun webViewSectionShowsItsUrlAndSkipsItemWithoutOne() {
        val webView = item("web_view")
        // A copy placed later, at position 10, whose only entry has no URL, must add no second web
        // view.
        val empty = JSONObject(webView.toString()).put("position", 10).put("value", JSONArray("[{}]"))
        start(dashboard(webView, empty, item("blog_1xn")))
        assertEquals(listOf("blog_1xn", "web_view"), sections())

        val fragment = webViews().single()
        // The web view's fragment container sits directly inside ll_container.
        assertEquals(R.id.ll_container, (fragment.requireView().parent.parent as View).id)
        // Robolectric's shadow records the URL that the WebView last loaded.
        assertEquals("http://localhost:8000/pages/about.html", shadowOf(fragment.requireView() as WebView).lastLoadedUrl)
    }

    @Test
    fun webViewAloneReplacesHomeScreenAndBackLeaves() {
        // A dashboard of just a header and a web view makes the web view the whole home screen.
        start(dashboard(item("home_header"), item("web_view")))
        val url = "http://localhost:8000/pages/about.html"
        val screen = activity.supportFragmentManager.fragments.single()
        assertScreen(CustomWebFragment::class, mapOf("url" to url, "fromBottom" to true, "disable_home_header" to true), screen)
        activity.onBackPressed()
        // That screen was kept off the back stack, so Back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun socialIconsShowForLinksAndOpenThem() {
        start()
        // Icons show only for the links set in the bundled default data.
        val shown = listOf(R.id.iv_facebook, R.id.iv_linkedin, R.id.iv_instagram, R.id.iv_youtube)
        listOf(R.id.iv_facebook, R.id.iv_google, R.id.iv_linkedin, R.id.iv_instagram, R.id.iv_twitter,
            R.id.iv_pinterest, R.id.iv_youtube, R.id.iv_tumblr).forEach {
            assertEquals(if (it in shown) View.VISIBLE else View.GONE, view<View>(it).visibility)
        }
        view<View>(R.id.iv_linkedin).performClick()
        // Opening a link starts a VIEW intent that carries the configured URL.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.linkedin.com/", intent.dataString)

        // Replacing all the links as shown hides the whole icon row.
        start { theme(it, "app_settings").put("app_social_links", JSONObject("{facebook: ''}")) }
        assertEquals(View.GONE, view<View>(R.id.ll_social_icons).visibility)
    }

    @Test
    fun titleBarShowsNameSearchAndMenu() {
        start()
        val bar = view<AMSTitleBar>(R.id.ams_title_bar)
        assertEquals("Blog", (bar.getChildAt(1) as TextView).text.toString())
        bar.getChildAt(0).performClick()
        // The drawer slides in as it is drawn, and Robolectric draws nothing by itself.
        val drawer = view<DrawerLayout>(R.id.drawer_layout)
        repeat(30) {
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        // Child 2 is the search button; it opens SearchFragment, whose heading is fixed.
        val search = tap(bar.getChildAt(2))
        assertScreen(SearchFragment::class, mapOf("fromSearch" to true, "search_post" to true), search)
        assertEquals("Search", heading(search))
    }

    @Test
    fun titleBarFlagsHideTitleMenuAndSearch() {
        // Turning off both the header and search hides the menu, the heading and search alike.
        start { theme(it, "dashboard_screen").put("is_enable_header", 0).put("is_enable_posts_search", 0) }
        val bar = view<AMSTitleBar>(R.id.ams_title_bar)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), (0..2).map { bar.getChildAt(it).visibility })

        // With the menu disabled on the activity, only the menu button is hidden.
        start(menu = false)
        val noMenu = view<AMSTitleBar>(R.id.ams_title_bar)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), (0..2).map { noMenu.getChildAt(it).visibility })
    }

    @Test
    fun pullToRefreshLoadsAgainWithoutDuplicates() {
        start()
        val before = sections()
        enqueue(stubDashboard())
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field is
        // read in order to call onRefresh directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(view(R.id.swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Right after the call the placeholder is back and the old sections are removed.
        assertEquals(View.VISIBLE, view<View>(R.id.shimmer_view_container).visibility)
        assertEquals(0, view<LinearLayout>(R.id.ll_container).childCount)
        waitForLoad()
        // The second load rebuilds the same sections, keeps a single web view and makes exactly
        // one more request.
        assertEquals(before, sections())
        assertEquals(1, webViews().size)
        assertEquals(2, server.requestCount)
    }
}
