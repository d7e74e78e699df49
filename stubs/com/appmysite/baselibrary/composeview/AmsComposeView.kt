// Stand-in for the compose view of com.appmysite.baselibrary, which no registry serves: a plain view
// that paints the background it is given.
package com.appmysite.baselibrary.composeview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class AmsComposeView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun createBackgroundColor(color: Drawable) {
        background = color
    }
}
