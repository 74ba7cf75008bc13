package com.bralevo.middle.data

import android.content.SharedPreferences
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.model.config.LicenseeSdkConfig

/**
 * The SDK config persisted from the last loaded configs, as JSON in [preferences].
 */
class SharedPreferencesDataSource(
    private val preferences: SharedPreferences,
    private val json: ConfigJsonParser
) : RepositoryDataSource {

    override var sdkConfig: LicenseeSdkConfig?
        get() = preferences.getString(SDK_CONFIG_KEY, null)?.let { json.fromJson(it, LicenseeSdkConfig::class.java) }
        set(value) {
            preferences.edit().apply {
                if (value == null) remove(SDK_CONFIG_KEY) else putString(SDK_CONFIG_KEY, json.toJson(value))
            }.apply()
        }

    override fun requireLicenseeSdkConfig(): LicenseeSdkConfig =
        checkNotNull(sdkConfig) { "No SDK config was persisted" }

    private companion object {
        const val SDK_CONFIG_KEY = "sdkConfig"
    }
}
