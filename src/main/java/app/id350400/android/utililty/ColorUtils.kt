/*
 * Turns a dashboard colour list into a background drawable.
 */
package app.id350400.android.utililty

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.id350400.android.network.models.asyncDashboard.AppData

object ColorUtils {

    /**
     * One colour gives a solid background; several give a top-to-bottom gradient.
     */
    fun getCustomBackgroundColor(appData: AppData?): Drawable {
        // Each hex goes through Color.parseColor, so "#123456" becomes 0xFF123456 with full alpha;
        // in a gradient the first colour is at the top.
        val colors = appData?.colors.orEmpty().map { Color.parseColor(it.hex) }.toIntArray()
        return if (colors.size == 1) ColorDrawable(colors[0])
        else GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
    }
}
