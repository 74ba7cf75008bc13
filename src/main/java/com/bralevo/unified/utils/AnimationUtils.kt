package com.bralevo.unified.utils

import android.animation.Animator
import android.view.View

/**
 * The lobby's view animations.
 */
object AnimationUtils {

    private const val DURATION_MS = 300L

    /** Slides [view] up into place from below the screen after [delay] milliseconds, telling [listener]. */
    fun animateViewFromBottom(view: View, delay: Long, listener: Animator.AnimatorListener?) {
        view.translationY = view.resources.displayMetrics.heightPixels.toFloat()
        view.animate()
            .translationY(0f)
            .setStartDelay(delay)
            .setDuration(DURATION_MS)
            .setListener(listener)
            .start()
    }
}
