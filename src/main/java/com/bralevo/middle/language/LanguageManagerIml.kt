package com.bralevo.middle.language

import android.content.Context
import com.bralevo.middle.data.Repository
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.utils.LanguageUtils

class LanguageManagerIml(private val settings: Settings) : LanguageManager {

    private var repository: Repository? = null

    override fun hasRepository() = repository != null

    override fun setRepository(context: Context, repository: Repository) {
        this.repository = repository
        val language = getLocalizedLanguage(context).isoCode
        val texts = repository.languagesConfig.texts
        I18N.setTexts(language, texts[language] ?: texts[defaultLanguage(repository)] ?: emptyMap())
    }

    override fun getLocalizedLanguage(context: Context): Language {
        val language = settings.getCustomString(SELECTED_LANGUAGE_KEY)
            ?: repository?.licenseeSettings?.getLanguageForLocale(context)
            ?: LanguageUtils.getLanguageCodeForLocale(context.resources.configuration.locale)
        return Language(language)
    }

    override fun languageSelectorEnabled() = (repository?.languagesConfig?.languages?.size ?: 0) > 1

    override fun languageSelected() = settings.getCustomString(SELECTED_LANGUAGE_KEY) != null

    private fun defaultLanguage(repository: Repository) = repository.licenseeSettings.language.defaultLanguage

    private companion object {
        const val SELECTED_LANGUAGE_KEY = "selectedLanguage"
    }
}
