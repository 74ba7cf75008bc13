package com.bralevo.unified.header

import android.content.Context
import android.util.AttributeSet

/**
 * The lobby's header bar in its former look, kept for configurations that choose it.
 */
class OldHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NewHeaderView(context, attrs)
