package com.bralevo.middle.analytics

import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.stubs.analytics.AnalyticsSdk
import com.bralevo.unified.commons.analytics.Events
import android.preference.PreferenceManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsImplTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eventsReachTheConfiguredTrackerWithTheirParametersOnceInitialised() {
        val repository = Repository(SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser()))
        repository.setConfigs(Gson().fromJson("""{"licensee_sdk":{"fa":{"name":"firebase_test","id":"app-1"}}}""", Configs::class.java))
        val analytics = AnalyticsImpl(context, SettingsImpl(context, repository), repository)
        val sdk = AnalyticsSdk.getInstance("firebase_test")

        analytics.sendEvent(Events.just("game_launch").withPlaceholder("{gameId}", "7"))
        assertEquals(emptyList<Any>(), sdk.events)
        analytics.init(null)
        analytics.saveEvents()
        analytics.sendEvent(Events.just("app_enter_background").withFields(mapOf("source" to "home")))
        assertEquals(1, sdk.events.size)
        analytics.sendPendingEvents()

        assertEquals(
            listOf("game_launch" to mapOf("gameId" to "7"), "app_enter_background" to mapOf("source" to "home")),
            sdk.events
        )
        assertEquals("app-1", sdk.appId)
    }
}
