package com.bralevo.middle.notifications

/**
 * What the application tells the middle layer about itself.
 */
interface LocalNotificationsAppInterface {
    fun isAppBackgrounded(): Boolean
}
