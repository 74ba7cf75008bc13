package com.bralevo.utils

import com.bralevo.unified.BuildConfig
import java.util.Locale

object LanguageUtils {

    private const val CHINESE = "zh"
    private const val CHINESE_SIMPLIFIED = "zh-cn"
    private const val CHINESE_TRADITIONAL = "zh-tw"
    private val TRADITIONAL_CHINESE_COUNTRIES = setOf("TW", "HK", "MO")

    /**
     * The language the licensee's build falls back to.
     */
    val languageForLicensee: String? = BuildConfig.licensee_default_language

    /**
     * The languages the licensee supports, once known; null until then.
     */
    var supportedLanguageForLicensee: List<String>? = null

    fun isChineseLanguage(locale: Locale): Boolean = locale.language == CHINESE

    /**
     * Traditional script or a traditional-script country gives "zh-tw", any other Chinese locale "zh-cn".
     */
    fun getChineseLanguageCode(locale: Locale): String =
        if (locale.script == "Hant" || (locale.script.isEmpty() && locale.country in TRADITIONAL_CHINESE_COUNTRIES))
            CHINESE_TRADITIONAL else CHINESE_SIMPLIFIED

    fun getLanguageCodeForLocale(locale: Locale): String = locale.language
}
