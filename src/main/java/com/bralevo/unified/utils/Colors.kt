package com.bralevo.unified.utils

import android.graphics.Color

/** This colour with each of red, green and blue lowered by fraction (0.3 keeps 70 %); alpha stays. */
fun Int.darkenColor(fraction: Float): Int {
    val keep = 1 - fraction
    return Color.argb(
        Color.alpha(this),
        (Color.red(this) * keep).toInt(),
        (Color.green(this) * keep).toInt(),
        (Color.blue(this) * keep).toInt()
    )
}
