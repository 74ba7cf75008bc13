package com.bralevo.unified.recycler

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Each row takes the spans its section gives it in [layoutManager]'s grid.
 */
class SectionableSpanSizeLookup(
    private val adapter: SectionableRecyclerAdapter,
    private val layoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position, layoutManager.spanCount)
}
