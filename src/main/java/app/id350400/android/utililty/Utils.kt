/*
 * Small helpers for views and links.
 */
package app.id350400.android.utililty

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent

object Utils {

    fun setOnClickListener(listener: View.OnClickListener, vararg views: View) =
        views.forEach { it.setOnClickListener(listener) }

    /**
     * Only VISIBLE counts, not INVISIBLE or GONE, and passing no views gives false.
     */
    fun isAnyViewVisible(vararg views: View) = views.any { it.visibility == View.VISIBLE }

    /**
     * The URL opens in a Custom Tab, which is launched as a VIEW intent with the URL as its data.
     */
    fun openLinkInCustomTab(context: Context, url: String) =
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
}
