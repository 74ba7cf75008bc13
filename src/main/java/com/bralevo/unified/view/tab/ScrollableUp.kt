package com.bralevo.unified.view.tab

/** A tab page that can scroll its content back to the top. */
interface ScrollableUp {
    fun scrollUp()
}
