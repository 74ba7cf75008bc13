package com.bralevo.middle.data

import android.content.SharedPreferences
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.model.config.LicenseeSdkConfig

/**
 * The SDK config persisted as JSON in [preferences], for a start before the configs are loaded.
 */
class SharedPreferencesDataSource(
    private val preferences: SharedPreferences,
    private val json: ConfigJsonParser
) : RepositoryDataSource {

    override var sdkConfig: LicenseeSdkConfig?
        get() = preferences.getString(SDK_CONFIG, null)?.let { json.fromJson(it, LicenseeSdkConfig::class.java) }
        set(value) {
            preferences.edit().putString(SDK_CONFIG, value?.let(json::toJson)).apply()
        }

    override fun requireLicenseeSdkConfig(): LicenseeSdkConfig =
        sdkConfig ?: throw IllegalStateException("No SDK config is kept")

    private companion object {
        const val SDK_CONFIG = "sdkConfig"
    }
}
