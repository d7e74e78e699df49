// Stand-in for the title bar listener of com.appmysite.baselibrary, which no registry serves.
package com.appmysite.baselibrary.titlebar

interface AMSTitleBarListener {
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)

    fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {}
}
