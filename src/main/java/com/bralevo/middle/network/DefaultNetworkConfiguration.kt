package com.bralevo.middle.network

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.bralevo.middle.data.Repository
import com.bralevo.middle.language.LanguageManager
import com.bralevo.unified.commons.AndroidUtils

/**
 * Read on each login, so the language follows the configs loaded after the network was built.
 */
class DefaultNetworkConfiguration(
    private val repository: Repository,
    languageManager: LanguageManager?,
    private val context: Context
) : NetworkConfiguration {
    override val clientVersion: String
        get() = AndroidUtils.getVersionName(context)
    override val language: String
        get() = repository.licenseeSettings.getLanguageForLocale(context).orEmpty()
    override val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    override val clientPlatform: String = "mobile"
    override val clientType: String = "casino"
    override val multiDialogSupport: Boolean = true
    override val deliveryPlatform: String = "native"
    override val deviceFamily: String = Build.MODEL.orEmpty()
    override val osName: String = "Android"
}
