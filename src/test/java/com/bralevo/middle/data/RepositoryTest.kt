package com.bralevo.middle.data

import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    private class PersistedSource : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    }

    private val persisted = PersistedSource()

    private fun repository(json: String) = Repository(persisted).apply {
        setConfigs(Gson().fromJson(json, Configs::class.java))
    }

    @Test
    fun regulationConfigIsTheOneOfTheConfiguredType() {
        val repository = repository(
            """
            {
              "regulation_type": "UK",
              "regulations": {
                "COM": {"type": "COM"},
                "UK": {"type": "UK", "age_verification_in_demo_mode_enabled": true,
                       "panel": {"timer": {"format": "mm:ss", "time_based_on_server": true}},
                       "velvetec": {"enabled": true, "check_on_login": true, "timeout_interval": 30}}
              }
            }
            """.trimIndent()
        )

        val regulation = repository.regulationConfig
        assertEquals("UK", regulation.type)
        assertEquals("mm:ss", regulation.panelConfig.timer.format)
        assertTrue(regulation.panelConfig.timer.isTimeBasedOnServer)
        assertTrue(regulation.velveTecConfig.isEnabled && regulation.velveTecConfig.isCheckOnLogin)
        assertEquals(30, regulation.velveTecConfig.timeoutInterval)
        assertTrue(repository.isAgeVerificationInDemoModeEnabled())
    }

    @Test
    fun missingRegulationConfigIsAnError() {
        val repository = repository("""{"regulation_type": "ES", "regulations": {"UK": {"type": "UK"}}}""")

        val error = assertThrows(IllegalStateException::class.java) { repository.regulationConfig }
        assertEquals("Regulation config is missed", error.message)
    }

    @Test
    fun watermarkIsOffOnlyInAustralia() {
        val repository = repository("{}")

        repository.currentCountryCode = "au"
        assertFalse(repository.isWatermarkOnLoadingScreenEnabled)
        repository.currentCountryCode = "GB"
        assertTrue(repository.isWatermarkOnLoadingScreenEnabled)
    }

    @Test
    fun sdkConfigFallsBackToThePersistedOneAndWritesThroughToBoth() {
        val saved = LicenseeSdkConfig()
        persisted.sdkConfig = saved
        val repository = repository("{}")

        assertSame(saved, repository.sdkConfig)

        val loaded = Gson().fromJson("""{"Facebook": {"name": "Facebook", "id": "42"}}""", LicenseeSdkConfig::class.java)
        repository.sdkConfig = loaded
        assertSame(loaded, repository.configs.licenseeSDK)
        assertSame(loaded, persisted.sdkConfig)
        assertEquals("42", repository.requireLicenseeSdkConfig().getValue("Facebook").id)
    }

    @Test
    fun gpasConfigGetsTheGluVersionsAsAJsonArray() {
        fun gpasConfig(gluVersions: String) = repository(
            """{"game_content": {"game_technologies_settings": {"gpas": {"setting":
                {$gluVersions "config": "{\"glu\": {0}}"}}}}}"""
        ).configsString

        assertEquals("""{"glu": ["1.2","1.3"]}""", gpasConfig(""""glu_version": ["1.2", "1.3"],"""))
        assertEquals("""{"glu": []}""", gpasConfig(""))
    }
}
