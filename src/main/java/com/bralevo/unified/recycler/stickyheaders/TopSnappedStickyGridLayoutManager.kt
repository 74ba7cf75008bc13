package com.bralevo.unified.recycler.stickyheaders

import android.content.Context
import com.bralevo.unified.recycler.SectionableRecyclerAdapter

/**
 * A [StickyGridLayoutManager] that brings a row scrolled to onto the top of the list, rather than just into view.
 */
class TopSnappedStickyGridLayoutManager(
    context: Context?,
    spanCount: Int,
    adapter: SectionableRecyclerAdapter
) : StickyGridLayoutManager(context, spanCount, adapter) {

    override fun scrollToPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }
}
