package com.bralevo.unified.commons.transit

/**
 * A screen opened from the games screen that cannot act itself: it hands the action back to the
 * games screen, which runs it once it is back.
 */
interface TransitActivity {
    fun transitAction(action: TransitAction)
}
