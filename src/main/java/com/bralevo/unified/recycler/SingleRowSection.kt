package com.bralevo.unified.recycler

import android.content.Context

/**
 * A section of exactly one row.
 */
abstract class SingleRowSection<VH : BaseViewHolder>(context: Context?) : Section<VH>(context) {
    override val itemCount: Int get() = 1
}
