package com.bralevo.middle.notifications

/** Local notifications: those of the config are due while the app is in the background. */
interface INotificationManager {

    /** Keeps the loaded config's notifications, for after a reboot. */
    fun saveConfig()

    fun onAppBackgrounded()

    fun onAppForegrounded()

    fun onDeviceReboot()
}
