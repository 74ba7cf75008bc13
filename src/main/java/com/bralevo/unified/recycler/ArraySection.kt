package com.bralevo.unified.recycler

import android.content.Context

/**
 * A section of one row an item of [items].
 */
abstract class ArraySection<T, VH : BaseViewHolder>(context: Context?, items: List<T> = emptyList()) : Section<VH>(context) {

    val items: MutableList<T> = items.toMutableList()

    override val itemCount: Int get() = items.size

    /** Shows [data] in place of the items shown. */
    open fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        adapter?.notifyDataSetChanged()
    }
}
