package com.bralevo.unified.commons

/** A screen told when it comes back to the top of its host's back stack. */
interface NavigableFragment {
    fun onScreenOnTop()
}
