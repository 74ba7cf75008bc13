package com.bralevo.unified.commons.analytics

/** A fragment that reports itself as the screen shown when it comes to the top of the back stack. */
interface ScreenAnalyticsFragment {

    fun onScreenOpened()
}
