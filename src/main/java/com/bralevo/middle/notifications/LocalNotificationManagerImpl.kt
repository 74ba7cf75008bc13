package com.bralevo.middle.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bralevo.middle.data.Repository
import com.bralevo.middle.model.config.LocalNotificationsConfig
import com.google.gson.Gson

/**
 * Schedules the config's notifications (local_notifications) with the alarm manager when the app
 * goes to the background, each delay_minutes later, and cancels them when it comes back. The
 * config is kept in preferences so a reboot can schedule them again before configs load.
 */
class LocalNotificationManagerImpl(
    private val context: Context,
    private val repository: Repository
) : INotificationManager {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun saveConfig() {
        if (!repository.isConfigInitialized) return
        preferences.edit().putString(CONFIG, Gson().toJson(repository.configs.localNotifications)).apply()
    }

    override fun onAppBackgrounded() = schedule()

    override fun onAppForegrounded() {
        savedConfig().notifications.forEach { alarmManager.cancel(pendingIntent(it)) }
    }

    override fun onDeviceReboot() = schedule()

    private fun schedule() {
        val now = System.currentTimeMillis()
        savedConfig().notifications.forEach {
            alarmManager.set(AlarmManager.RTC_WAKEUP, now + it.delayMinutes * 60_000, pendingIntent(it))
        }
    }

    private fun savedConfig(): LocalNotificationsConfig =
        preferences.getString(CONFIG, null)?.let { Gson().fromJson(it, LocalNotificationsConfig::class.java) }
            ?: LocalNotificationsConfig()

    private fun pendingIntent(notification: LocalNotificationsConfig.Notification): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            notification.id,
            Intent(context, LocalNotificationReceiver::class.java)
                .putExtra(LocalNotificationReceiver.EXTRA_ID, notification.id)
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, notification.title)
                .putExtra(LocalNotificationReceiver.EXTRA_TEXT, notification.text),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    private companion object {
        const val PREFERENCES = "local_notifications"
        const val CONFIG = "config"
    }
}
