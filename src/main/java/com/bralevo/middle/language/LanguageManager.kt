package com.bralevo.middle.language

import android.content.Context
import com.bralevo.middle.data.Repository

/**
 * The language the app speaks, and its texts.
 */
interface LanguageManager {

    /** True once the loaded configs were handed over. */
    fun hasRepository(): Boolean

    /**
     * Takes the loaded configs and hands the texts of the language in use to I18N.
     */
    fun setRepository(context: Context, repository: Repository)

    /** The player's choice, else the device's language where the licensee supports it, else the licensee's default. */
    fun getLocalizedLanguage(context: Context): Language

    /** True when the config offers the player more than one language. */
    fun languageSelectorEnabled(): Boolean

    /** True once the player chose a language. */
    fun languageSelected(): Boolean
}
