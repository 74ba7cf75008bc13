package com.bralevo.unified.recycler.stickyheaders

/**
 * A row that is laid out ahead of being shown; told before and after that preloading.
 */
interface PreLoadedViewHolder {
    fun executePreLoadViewHolderAction()
    fun executePostLoadViewHolderAction()
}
