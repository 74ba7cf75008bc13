package com.bralevo.unified.main.sorting

import androidx.recyclerview.widget.RecyclerView

/**
 * Jumps to the top of the list; a sticky section pinned at the top then sits in its own place again.
 */
fun RecyclerView.scrollToTopWithStickySection() {
    stopScroll()
    scrollToPosition(0)
}
