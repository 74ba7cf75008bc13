package com.bralevo.unified.header

/** A screen that opens the licensee's chat with support. */
interface ChatNavigator {
    fun openChat()
}
