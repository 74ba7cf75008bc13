package com.bralevo.middle.settings

import com.bralevo.middle.lobby.model.AboutInfo
import kotlinx.coroutines.flow.Flow

/**
 * The player's settings on this device, and the app's own flags kept beside them.
 */
interface Settings {
    val aboutInfo: AboutInfo?
    var autoRemovingPeriod: Int
    var autoRemovingStatus: Boolean
    var cookieUserName: String
    var creferer: String?
    var currentLayout: String
    var encryptedPassword: String
    val favoritesEnabled: Boolean
    var fingerprintDisabledExpirationTimeInMillis: Long
    var fingerprintReauthenticationTimeInMillis: Long
    var fingerprintUserString: String
    var gameLimit: Int
    val hasCredentialsForFingerprint: Boolean
    var login: String
    var loginTimer: String
    var isAgeVerified: Boolean
    var isAppConfigureButtonClosed: Boolean
    var isFingerprintEnabled: Boolean
    var isFingerprintOfferDialogShown: Boolean
    var isFirstLaunch: Boolean
    var isGameAdvisorTemporaryHidden: Boolean
    var isGdprVerified: Boolean
    var isLeftHanded: Boolean
    var isQuickGameSwitchingTooltipShown: Boolean
    var isRememberMeEnabled: Boolean
    var isServerTimeEnabled: Boolean
    var isSoundEnabled: Boolean
    var isUserPolicyDialogShown: Boolean
    var isWifiUpdateOnly: Boolean
    var mainScreenFiltersState: MutableMap<String, Boolean>
    var mainScreenSortState: MutableMap<String, Boolean>
    var savedUserName: String
    var needOfferFingerprintLogin: Boolean
    var nearbyDevicesPermissionDialogShown: Boolean
    var notificationPermissionDialogShown: Boolean
    val openCategoryFeatureSupported: Boolean
    /** The token the CMS gave the build's account; null until a sign-in gave one. */
    var jwtToken: String?
    var isContentEligibleForKids: Boolean
    /** The ISO code of the language the lobby's texts are in. */
    val currentLanguage: String

    /** Keeps the address of the CMS the lobby's content comes from ("N/A" without one). */
    fun initCMS(cms: String)

    /** Keeps the configuration version the CMS maps the lobby to, when it names one. */
    fun initConfigVersion(configVersion: String?)

    fun getCustomBool(key: String, defaultValue: Boolean): Boolean

    fun getCustomInt(key: String): Int

    fun getCustomString(key: String): String?

    fun getCustomStringSet(key: String): Set<String>?

    fun setCustomValue(key: String, value: Boolean)

    fun setCustomValue(key: String, value: String)

    fun setCustomStringSet(key: String, value: Set<String>)

    fun onAppLaunched()

    fun removeValue(key: String)

    /** The keys of the settings that change from now on; only those of [types], if any are given. */
    fun observeChanges(vararg types: String): Flow<String>
}
