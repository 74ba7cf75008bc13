package com.bralevo.unified.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/** Dims what lies behind an open panel, and keeps taps from reaching it. */
class DimmedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    init {
        if (background == null) setBackgroundColor(Color.argb(0x80, 0, 0, 0))
        isClickable = true
    }
}
