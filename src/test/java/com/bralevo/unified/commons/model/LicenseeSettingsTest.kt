package com.bralevo.unified.commons.model

import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LicenseeSettingsTest {

    private val json = """
        {
          "licensee_name": "example",
          "gameLockScreen": {"enabled": true, "password": "1234", "games": ["locked_game"]},
          "status_bar": {"server_time_enabled": true},
          "demo_mode": {"logged_in_enabled": true},
          "language_config": {"default_language": "de", "supported_languages": ["en", "DE"]},
          "chat": {"type": "live_agent"},
          "is_rtp_enabled": "config",
          "expanded_balances": [{"casino": "Casino"}, {"bonus": "Bonus"}]
        }
    """.trimIndent()

    private val settings = Gson().fromJson(json, LicenseeSettings::class.java)

    @Test
    fun parsesTheValuesTheJobsRead() {
        assertEquals("example", settings.licenseeName)
        assertTrue(settings.gameLockScreen!!.isEnabled)
        assertTrue(settings.gameLockScreen!!.isGameLocked("locked_game"))
        assertFalse(settings.gameLockScreen!!.isGameLocked("other_game"))
        assertTrue(settings.statusBar.isServerTimeEnabled)
        assertTrue(settings.demoMode.isLoggedInEnabled)
        assertEquals(com.bralevo.middle.features.chat.ChatType.LIVE_AGENT, settings.chat.type)
        assertEquals(com.bralevo.middle.features.rtp.RtpType.CONFIG, settings.isRtpEnabled)
        assertEquals(mapOf("casino" to "Casino", "bonus" to "Bonus"), settings.getBalances())
    }

    @Test
    fun absentKeysKeepTheirDefaults() {
        val empty = Gson().fromJson("{}", LicenseeSettings::class.java)
        assertTrue(empty.isOfflineModeEnabled)
        assertTrue(empty.demoMode.isLoggedOutEnabled)
        assertFalse(empty.locationCheck.isEnabled)
        assertFalse(empty.isScopeDialogEnabled())
        assertEquals(null, empty.chat.type)
        assertEquals(LicenseeSettings.CASINO_GAMING_BALANCE, empty.defaultBalanceType)
        assertEquals("{username}", empty.biometricAuthAlertUserPropertyType)
        assertEquals(emptyList<String>(), empty.subscriptions.statistics.statisticTypes)
    }

    @Test
    @Config(qualifiers = "fr")
    fun unsupportedDeviceLanguageFallsBackToTheConfiguredDefault() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("de", settings.getLanguageForLocale(context))
    }

    @Test
    @Config(qualifiers = "en")
    fun supportedDeviceLanguageIsKept() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("en", settings.getLanguageForLocale(context))
    }
}
