package com.bralevo.middle.notifications

import android.app.AlarmManager
import android.content.Context
import android.preference.PreferenceManager
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import com.bralevo.middle.model.config.Configs
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalNotificationManagerImplTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theConfigsNotificationIsScheduledInTheBackgroundAndCancelledInTheForeground() {
        val repository = Repository(SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser()))
        repository.setConfigs(Gson().fromJson(
            """{"local_notifications":{"notifications":[{"id":3,"title":"Bonus","text":"Come back","delay_minutes":60}]}}""",
            Configs::class.java
        ))
        val manager = LocalNotificationManagerImpl(context, repository)
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

        manager.saveConfig()
        val before = System.currentTimeMillis()
        manager.onAppBackgrounded()
        val alarm = alarms.scheduledAlarms.single()
        assertTrue(alarm.triggerAtTime >= before + 3_600_000)
        assertEquals("Come back", shadowOf(alarm.operation).savedIntent.getStringExtra(LocalNotificationReceiver.EXTRA_TEXT))

        manager.onAppForegrounded()
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
