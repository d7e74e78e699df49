package app.id350400.android

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.id350400.android.network.ApiData
import app.id350400.android.ui.activities.HomeActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val server = MockWebServer()

    @After
    fun stopServer() = server.shutdown()

    private fun stubDashboard() = JSONArray(File("stubs/site/dashboard.json").readText())

    /**
     * Serves [dashboard] with [code], stores the bundled default data pointed at this server and
     * changed by [change], starts HomeActivity and waits for the home screen to load.
     */
    private fun start(dashboard: JSONArray = stubDashboard(), code: Int = 200, change: (JSONObject) -> Unit = {}): HomeActivity {
        server.enqueue(MockResponse().setResponseCode(code).setBody(dashboard.toString()))
        val data = JSONObject(File("src/main/assets/default_data.json").readText())
        data.getJSONObject("api_version_info").getJSONObject("api_ams_wc_get_async_dashboard")
            .put("apiUrl", server.url("/dashboard.json").toString())
        change(data)
        RuntimeEnvironment.getApplication().getSharedPreferences("api_data", 0).edit()
            .putString(ApiData.DEFAULT_DATA, data.toString()).commit()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitForLoad(activity)
        return activity
    }

    private fun waitForLoad(activity: HomeActivity) {
        val shimmer = activity.findViewById<View>(R.id.shimmer_view_container)
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shimmer.visibility == View.GONE) return
            Thread.sleep(10)
        }
    }

    private fun sections(activity: HomeActivity) = activity.findViewById<LinearLayout>(R.id.ll_container).let { container ->
        (0 until container.childCount).map { container.getChildAt(it) }.filter { it.tag != null || it.javaClass == android.widget.FrameLayout::class.java }
            .map { it.tag ?: "web_view" }
    }

    @Test
    fun homeLoadsEnabledSectionsInPositionOrder() {
        val activity = start()
        assertEquals(listOf("banner", "blog_cat_2x2", "blog_2x2", "blog_banner", "blog_1xn", "page_nx1", "web_view"), sections(activity))
        assertEquals("/dashboard.json", server.takeRequest().path)
    }
}
