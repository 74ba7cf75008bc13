package com.bralevo.unified.commons.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * A fullscreen window does not resize for the soft keyboard: this gives the activity's content the
 * height left visible above the keyboard, and gives it back its own height once the keyboard is gone.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

    private val content: View = (activity.findViewById<FrameLayout>(android.R.id.content)).getChildAt(0)
    private val layoutParams = content.layoutParams
    private var usableHeightPrevious = 0

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener { resizeChildOfContent() }
    }

    private fun resizeChildOfContent() {
        val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }
        val usableHeightNow = visible.bottom
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = content.rootView.height
            // More than a quarter of the screen hidden means the keyboard is shown.
            layoutParams.height = if (fullHeight - usableHeightNow > fullHeight / 4) usableHeightNow else fullHeight
            content.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
