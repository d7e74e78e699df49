// Stand-in for the title bar of com.appmysite.baselibrary, which no registry serves: a bar with a
// left button, a title and a right button, each button showing a word.
package com.appmysite.baselibrary.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lays out a left button, a title and a right button in a row; the buttons stay hidden until set,
 * show their type's name as text, and report clicks to the latest listener.
 */
class AMSTitleBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class LeftButtonType { MENU, BACK, NONE }

    enum class RightButtonType { SEARCH }

    private val leftButton = Button(context)
    private val title = TextView(context)
    private val rightButton = Button(context)
    private var leftButtonType = LeftButtonType.NONE
    private var listener: AMSTitleBarListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = (56 * resources.displayMetrics.density).toInt()
        title.textSize = 20f
        title.setPadding(24, 0, 24, 0)
        leftButton.visibility = GONE
        rightButton.visibility = GONE
        addView(leftButton)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightButton)
        leftButton.setOnClickListener { listener?.onLeftButtonClick(leftButtonType) }
        rightButton.setOnClickListener { listener?.onRightButtonClick(RightButtonType.SEARCH) }
    }

    fun setLeftButton(type: LeftButtonType) {
        leftButtonType = type
        leftButton.text = type.name
        leftButton.visibility = if (type == LeftButtonType.NONE) GONE else VISIBLE
    }

    fun setRightButton(type: RightButtonType) {
        rightButton.text = type.name
        rightButton.visibility = VISIBLE
    }

    fun setTitleBarHeading(heading: String) {
        title.text = heading
    }

    fun setTitleVisibility(visibility: Int) {
        title.visibility = visibility
    }

    fun setTitleBarListener(listener: AMSTitleBarListener) {
        this.listener = listener
    }
}
