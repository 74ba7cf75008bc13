package com.bralevo.unified.header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The lobby's header bar in its current look.
 */
class NewHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
