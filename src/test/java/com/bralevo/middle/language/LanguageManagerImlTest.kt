package com.bralevo.middle.language

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.unified.commons.localization.I18N
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageManagerImlTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theTextsOfTheLanguageInUseReachI18N() {
        // the device speaks English, which the licensee doesn't support: its default language is used
        val repository = MultiDomainImplTest.repository(context).apply {
            setConfigs(Gson().fromJson(
                """{"licensee_settings": {"language_config": {"default_language": "de", "supported_languages": ["de", "fr"]}},
                   "languages_config": {"texts": {"fr": {"HELLO": "Bonjour"}, "de": {"HELLO": "Hallo"}}}}""",
                Configs::class.java
            ))
        }
        val languageManager = LanguageManagerIml(SettingsImpl(context, repository))

        languageManager.setRepository(context, repository)

        assertEquals("de", languageManager.getLocalizedLanguage(context).isoCode)
        assertEquals("de", I18N.currentLocale)
        assertEquals("Hallo", I18N["HELLO"])
    }
}
