package com.bralevo.unified.commons.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Small values the app keeps between starts: each game's package size as it was downloaded, and
 * the installer config held across an update.
 */
class AppPreferences private constructor(private val preferences: SharedPreferences) {

    fun saveGameSize(gameId: String, size: Long) {
        preferences.edit().putLong(GAME_SIZE_PREFIX + gameId, size).apply()
    }

    fun getGameSize(gameId: String): Long? =
        if (preferences.contains(GAME_SIZE_PREFIX + gameId)) preferences.getLong(GAME_SIZE_PREFIX + gameId, 0) else null

    fun saveInstallerConfigJson(json: String?) {
        preferences.edit().putString(INSTALLER_CONFIG_JSON, json).apply()
    }

    fun getInstallerConfigJson(): String? = preferences.getString(INSTALLER_CONFIG_JSON, null)

    fun clearSharePrefsData() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREFERENCES = "app_preferences"
        private const val GAME_SIZE_PREFIX = "game_size_"
        private const val INSTALLER_CONFIG_JSON = "installer_config_json"

        fun instance(context: Context) =
            AppPreferences(context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
    }
}
