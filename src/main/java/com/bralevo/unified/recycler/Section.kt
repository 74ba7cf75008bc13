package com.bralevo.unified.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A run of rows inside a [SectionableRecyclerAdapter]; positions given to the section are relative to its first row.
 */
abstract class Section<VH : BaseViewHolder>(context: Context?) {

    /** The context the section's rows are made in; a screen hands its own, which it has while it shows. */
    val context: Context = requireNotNull(context)

    val inflater: LayoutInflater = LayoutInflater.from(context)

    internal var adapter: SectionableRecyclerAdapter? = null

    abstract val itemCount: Int

    /** The spans each row takes in a grid list; 0 (the default) takes the whole row. */
    var spanSize: Int = 0

    abstract fun createViewHolder(parent: ViewGroup): VH

    open fun getSpanSize(position: Int, spanCount: Int): Int =
        if (spanSize <= 0) spanCount else spanSize.coerceAtMost(spanCount)

    open fun bindViewHolder(viewHolder: VH, position: Int) {
        viewHolder.bind(position)
    }

    fun notifyDataSetChanged() {
        val adapter = adapter ?: return
        val position = adapter.getSectionPosition(this)
        if (position >= 0) adapter.notifyItemRangeChanged(position, itemCount)
    }
}
