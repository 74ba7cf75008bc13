package com.bralevo.unified.header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The bar under the header.
 */
class SubHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
