package com.bralevo.unified.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A run of rows inside a [SectionableRecyclerAdapter]; positions given to the section are relative to its first row.
 */
abstract class Section<VH : BaseViewHolder>(val context: Context) {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    internal var adapter: SectionableRecyclerAdapter? = null

    abstract val itemCount: Int

    abstract fun createViewHolder(parent: ViewGroup): VH

    open fun bindViewHolder(viewHolder: VH, position: Int) {
        viewHolder.bind(position)
    }

    fun notifyDataSetChanged() {
        val adapter = adapter ?: return
        val position = adapter.getSectionPosition(this)
        if (position >= 0) adapter.notifyItemRangeChanged(position, itemCount)
    }
}
