package com.bralevo.middle.notifications

/** What the local notifications need of the application. */
interface LocalNotificationsAppInterface {

    fun configsDownloaded(): Boolean

    fun isAppBackgrounded(): Boolean

    fun isMiddleInitialized(): Boolean

    fun onDeviceReboot()
}
