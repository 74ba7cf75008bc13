package com.bralevo.unified.utils

import android.animation.AnimatorListenerAdapter

/**
 * An animator listener whose callbacks do nothing until overridden.
 */
open class AnimatorListener : AnimatorListenerAdapter()
