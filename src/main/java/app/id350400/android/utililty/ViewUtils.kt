/*
 * Helpers for visibility and for flags.
 */
package app.id350400.android.utililty

import android.view.View

object ViewUtils {

    /**
     * Only 1 counts as on, so 0, 2 and -1 are all off.
     */
    fun isEnabled(flag: Int) = flag == 1

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Hiding uses GONE, so the view also gives up its space.
     */
    fun visibleOnlyIf(view: View, visible: Boolean) = if (visible) show(view) else gone(view)

    fun hasData(list: Collection<*>?) = !list.isNullOrEmpty()
}
