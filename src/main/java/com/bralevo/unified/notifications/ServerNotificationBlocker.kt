package com.bralevo.unified.notifications

/**
 * Whether bonus messages and reality checks are to be held back: set while the player is on a
 * page outside the app (a custom tab opened for request 513), cleared when the player is back.
 */
object ServerNotificationBlocker {

    @Volatile
    var bonusMessagesAndRealityCheckBlocked: Boolean = false

    fun releaseBonusAndRealityCheckMessages() {
        bonusMessagesAndRealityCheckBlocked = false
    }
}
