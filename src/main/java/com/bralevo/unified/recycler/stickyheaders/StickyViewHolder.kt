package com.bralevo.unified.recycler.stickyheaders

/**
 * A row that can stick to the top of the list; told before it sticks and before it comes off.
 */
interface StickyViewHolder {
    fun prepareToStick()
    fun prepareToComeOff()
}
