/*
 * Builds a white vertical column whose first child is a title bar with a back button. Subclasses
 * add their content below it, and the heading comes from the arguments.
 */
package app.id350400.android.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.baselibrary.titlebar.AMSTitleBarListener

/**
 * A screen headed by a back button and the title it was handed.
 */
open class TitledFragment : Fragment(), AMSTitleBarListener {

    /**
     * The first argument present among postTitle, category_title and pageTitle wins, so arguments
     * holding only category_title "Travel" give "Travel"; with none of them the title is empty.
     */
    open fun getTitle() = arguments?.run {
        getString("postTitle") ?: getString("category_title") ?: getString("pageTitle")
    } ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        // Clickable and opaque so that taps and drawing do not reach the screen added beneath it
        // in the same container.
        isClickable = true
        setBackgroundColor(Color.WHITE)
        addView(AMSTitleBar(context).apply {
            setLeftButton(AMSTitleBar.LeftButtonType.BACK)
            setTitleBarHeading(getTitle())
            setTitleBarListener(this@TitledFragment)
        })
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        requireActivity().onBackPressed()
    }
}
