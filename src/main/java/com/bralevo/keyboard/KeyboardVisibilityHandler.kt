package com.bralevo.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells a listener when the soft keyboard opens or closes: the keyboard is taken to be open while
 * the activity's visible frame is short of its content by more than [KEYBOARD_MIN_SHARE] of it.
 */
class KeyboardVisibilityHandler {

    private var root: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun registerEventListener(activity: Activity, listener: KeyboardVisibilityEventListener) {
        unregister()
        val content = activity.findViewById<View>(android.R.id.content)
        var wasOpen = false
        val frame = Rect()
        val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            content.getWindowVisibleDisplayFrame(frame)
            val height = content.rootView.height
            val isOpen = height > 0 && height - frame.height() > height * KEYBOARD_MIN_SHARE
            if (isOpen != wasOpen) {
                wasOpen = isOpen
                listener.onVisibilityChanged(isOpen)
            }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        root = content
        layoutListener = globalLayoutListener
    }

    fun unregister() {
        layoutListener?.let { root?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        root = null
        layoutListener = null
    }

    companion object {
        const val KEYBOARD_MIN_SHARE = 0.15f
    }
}
