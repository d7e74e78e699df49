/*
 * Runs HomeActivity through Robolectric's setup lifecycle and waits on the main looper until the
 * shimmer placeholder hides. It then prints the shown text of the title bar, of each container
 * section and of the shown social icons, and draws the window's decor view into a PNG. The helper
 * texts collects shown text from a view tree, and idle drains pending main-looper work; every read
 * must come after the waits.
 */
package app.id350400.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.id350400.android.ui.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (not a test): runs HomeActivity in Robolectric as the launcher would, against
 * the site that the bundled default data names, prints what the home screen shows and writes a
 * picture of it to target/home.png. Serve stubs/site first; README.md says how.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class Start {

    /**
     * Walks the tree depth-first in child order; isShown also needs every ancestor visible, so a
     * hidden section yields an empty list, and Button labels count because Button is a TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Each pass runs the main-looper tasks due now and then sleeps 10 ms of real time, so
     * idle(200) sleeps at least 2 s.
     */
    private fun idle(times: Int) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val shimmer = activity.findViewById<View>(R.id.shimmer_view_container)
        // Polls at most 1000 times, about 10 s of sleep, and stops idling as soon as the shimmer
        // is no longer VISIBLE.
        for (i in 0 until 1000) if (shimmer.visibility == View.VISIBLE) idle(1)
        idle(200)

        println("title bar: " + texts(activity.findViewById(R.id.ams_title_bar)).joinToString(" | "))
        if (activity.findViewById<View>(R.id.iv_timeout).isShown) println("the dashboard did not load: the timeout image shows")
        val container = activity.findViewById<LinearLayout>(R.id.ll_container)
        for (i in 0 until container.childCount) {
            val section = container.getChildAt(i)
            // An untagged ViewGroup is reported as web_view, and an untagged plain view is
            // skipped.
            val kind = section.tag ?: if (section is ViewGroup) "web_view" else continue
            println("$kind${if (section.isShown) "" else " (hidden)"}: " + texts(section).joinToString(" | "))
        }
        val icons = activity.findViewById<ViewGroup>(R.id.ll_social_icons)
        println("social icons: " + (0 until icons.childCount).map { icons.getChildAt(it) }.filter { it.isShown }
            .joinToString { activity.resources.getResourceEntryName(it.id) })

        val root = activity.window.decorView
        // The size comes from the laid-out decor view, which the w411dp-h2000dp qualifiers set.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // PNG is lossless, so the quality value 100 has no effect; outputStream throws if the
        // target folder does not exist.
        File("target/home.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/home.png")
    }
}
