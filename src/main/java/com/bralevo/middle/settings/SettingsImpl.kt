/*
 * Persists app and user settings in a private SharedPreferences file and exposes them as typed
 * properties whose defaults come from constants or from repository config. Most setters build a
 * change object through one of the typed factories and pass it to changeSetting. changeSetting
 * compares the stored value under a lock and writes with apply only when it differs. It then emits
 * the key on a shared flow that observeChanges filters. jwtToken and removeValue write straight to
 * the preferences and emit nothing, and construction also fills repository.aboutInfo from package
 * info and build constants.
 */
package com.bralevo.middle.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import com.bralevo.middle.BuildConfig
import com.bralevo.middle.R
import com.bralevo.middle.data.Repository
import com.bralevo.middle.lobby.model.AboutInfo
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.launchCatching

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

/**
 * Some values are not backed by preferences: about info, favorites, the open-category flag, the
 * language and the two main-screen maps come from the repository, resources, I18N or memory, so
 * observeChanges never reports them.
 */
internal class SettingsImpl(
    private val context: Context,
    private val repository: Repository,
) : Settings {
    /**
     * Only this app can read the "settings" file.
     */
    private val settingsPreferences: SharedPreferences = context.getSharedPreferences(
        "settings",
        Context.MODE_PRIVATE
    )
    /**
     * Carries the key of each changed setting; with no replay or buffer, a subscriber sees only
     * keys emitted after it subscribes, and keys emitted while nobody subscribes are dropped.
     */
    private val sharedFlow = MutableSharedFlow<String>()

    init {
        // Runs during construction, so repository.aboutInfo is set before this instance is handed
        // out; a missing package only prints a stack trace and leaves the repository value
        // untouched.
        getPackageInfo(context)
    }

    /**
     * Returns whatever the repository holds, which the constructor filled from package info.
     */
    override val aboutInfo: AboutInfo?
        get() {
            return repository.aboutInfo
        }

    /**
     * While the key is unset this reads the repository's autoremoval default on every call, so the
     * result follows the config until the first write.
     */
    override var autoRemovingPeriod: Int
        get() = settingsPreferences.getInt(
            PERIOD_REMOVE_KEY,
            repository.gamesAutoremovalConfig.defaultValue
        )
        set(period) {
            // The write is applied before the setter returns, so reading the property straight
            // after setting it returns the new value.
            changeSetting(intSettingChange(PERIOD_REMOVE_KEY, period))
        }

    override var autoRemovingStatus: Boolean
        get() = settingsPreferences.getBoolean(
            PERIOD_ENABLE_KEY,
            repository.gamesAutoremovalConfig.defaultStatus
        )
        set(value) {
            changeSetting(booleanSettingChange(PERIOD_ENABLE_KEY, value))
        }

    /**
     * The caller supplies the default here, while getCustomInt always falls back to 0.
     */
    override fun getCustomBool(key: String, defaultValue: Boolean): Boolean {
        return settingsPreferences.getBoolean(key, defaultValue)
    }

    /**
     * An unset key returns 0, so an absent key and a stored 0 read the same.
     */
    override fun getCustomInt(key: String): Int {
        return settingsPreferences.getInt(key, 0)
    }

    /**
     * Null means the key is unset.
     */
    override fun getCustomString(key: String): String? {
        return settingsPreferences.getString(key, null)
    }

    override fun getCustomStringSet(key: String): Set<String>? {
        return settingsPreferences.getStringSet(key, null)
    }

    override fun setCustomValue(key: String, value: Boolean) {
        changeSetting(booleanSettingChange(key, value))
    }

    override fun setCustomValue(key: String, value: String) {
        changeSetting(stringSettingChange(key, value))
    }

    override fun setCustomStringSet(key: String, value: Set<String>) {
        changeSetting(stringSetSettingChange(key, value))
    }

    override var cookieUserName: String
        get() = settingsPreferences.getString(USER_NAME_COOKIES_KEY, "") ?: ""
        set(value) {
            changeSetting(stringSettingChange(USER_NAME_COOKIES_KEY, value))
        }

    override var creferer: String?
        get() = settingsPreferences.getString(CREFERER, null)
        set(value) {
            // Passing null removes the key, after which the getter returns null again.
            changeSetting(stringSettingChange(CREFERER, value))
        }

    override var currentLayout: String
        get() = settingsPreferences.getString(CURRENT_LAYOUT_KEY, "") ?: ""
        set(currentLayout) {
            changeSetting(stringSettingChange(CURRENT_LAYOUT_KEY, currentLayout))
        }

    override var encryptedPassword: String
        get() = settingsPreferences.getString(ENCRYPTED_PASSWORD_KEY, "") ?: ""
        set(encryptedPassword) {
            changeSetting(stringSettingChange(ENCRYPTED_PASSWORD_KEY, encryptedPassword))
        }

    /**
     * The isConfigInitialized check short-circuits, so licenseeSettings is not read and false is
     * returned until the repository reports its config as initialized.
     */
    override val favoritesEnabled: Boolean
        get() = repository.isConfigInitialized && repository.licenseeSettings.isFavoritesEnabled

    override var fingerprintDisabledExpirationTimeInMillis: Long
        get() = settingsPreferences.getLong(FINGERPRINT_DISABLED_EXPIRATION_KEY, 0L)
        set(timeInMillis) {
            changeSetting(longSettingChange(FINGERPRINT_DISABLED_EXPIRATION_KEY, timeInMillis))
        }

    override var fingerprintReauthenticationTimeInMillis: Long
        get() = settingsPreferences.getLong(FINGERPRINT_REAUTHENTICATION_TIMESTAMP, 0L)
        set(timeInMillis) {
            changeSetting(
                longSettingChange(
                    FINGERPRINT_REAUTHENTICATION_TIMESTAMP,
                    timeInMillis
                )
            )
        }

    override var fingerprintUserString: String
        get() = settingsPreferences.getString(FINGERPRINT_USER_STRING, "") ?: ""
        set(userString) {
            changeSetting(stringSettingChange(FINGERPRINT_USER_STRING, userString))
        }

    override var gameLimit: Int
        get() = settingsPreferences.getInt(GAME_LIMIT_KEY, -1)
        set(value) {
            changeSetting(intSettingChange(GAME_LIMIT_KEY, value))
        }

    /**
     * Read-only here; nothing in this class writes the key it reads.
     */
    override val hasCredentialsForFingerprint: Boolean
        get() = settingsPreferences.getBoolean(CREDENTIALS_SAVED_BY_FINGERPRINT_KEY, false)

    override var login: String
        get() = settingsPreferences.getString(LOGIN_KEY, "") ?: ""
        set(login) {
            changeSetting(stringSettingChange(LOGIN_KEY, login))
        }

    override var loginTimer: String
        get() = settingsPreferences.getString(LOGIN_TIMER_KEY, "") ?: ""
        set(value) {
            changeSetting(stringSettingChange(LOGIN_TIMER_KEY, value))
        }

    override var isAgeVerified: Boolean
        get() = settingsPreferences.getBoolean(AGE_VERIFIED, false)
        set(ageVerified) {
            changeSetting(booleanSettingChange(AGE_VERIFIED, ageVerified))
        }

    override var isAppConfigureButtonClosed: Boolean
        get() = settingsPreferences.getBoolean(IS_APP_CONFIGURE_CLOSED, false)
        set(value) {
            changeSetting(booleanSettingChange(IS_APP_CONFIGURE_CLOSED, value))
        }

    override var isFingerprintEnabled: Boolean
        get() = settingsPreferences.getBoolean(FINGERPRINT_ENABLED, false)
        set(fingerprintEnabled) {
            changeSetting(booleanSettingChange(FINGERPRINT_ENABLED, fingerprintEnabled))
        }

    override var isFingerprintOfferDialogShown: Boolean
        get() = settingsPreferences.getBoolean(FINGERPRINT_OFFER_DIALOG_SHOWN, false)
        set(shown) {
            changeSetting(booleanSettingChange(FINGERPRINT_OFFER_DIALOG_SHOWN, shown))
        }

    /**
     * Defaults to true, so a fresh install reads true until false is written.
     */
    override var isFirstLaunch: Boolean
        get() = settingsPreferences.getBoolean(IS_FIRST_LAUNCH_KEY, true)
        set(value) {
            changeSetting(booleanSettingChange(IS_FIRST_LAUNCH_KEY, value))
        }

    override var isGameAdvisorTemporaryHidden: Boolean
        get() = settingsPreferences.getBoolean(GAME_ADVISOR_IS_TEMPORARY_HIDDEN, false)
        set(hide) {
            changeSetting(
                booleanSettingChange(
                    GAME_ADVISOR_IS_TEMPORARY_HIDDEN,
                    hide
                )
            )
        }

    override var isGdprVerified: Boolean
        get() = settingsPreferences.getBoolean(GDPR_VERIFIED, false)
        set(gdprVerified) {
            changeSetting(booleanSettingChange(GDPR_VERIFIED, gdprVerified))
        }

    override var isLeftHanded: Boolean
        get() = settingsPreferences.getBoolean(IS_LEFT_HANDED_MODE_KEY, false)
        set(isLeftHanded) {
            changeSetting(booleanSettingChange(IS_LEFT_HANDED_MODE_KEY, isLeftHanded))
        }

    override var isQuickGameSwitchingTooltipShown: Boolean
        get() = settingsPreferences.getBoolean(
            IS_QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY,
            false
        )
        set(isShown) {
            changeSetting(
                booleanSettingChange(
                    IS_QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY, isShown)
            )
        }

    override var isRememberMeEnabled: Boolean
        get() = settingsPreferences.getBoolean(REMEMBER_ME_ENABLED_KEY, false)
        set(enabled) {
            // Turning remember-me off clears the stored user name through changeSetting directly,
            // which bypasses the guard in the savedUserName setter. For example, a stored "abc"
            // becomes "" and USER_NAME_KEY is emitted before REMEMBER_ME_ENABLED_KEY.
            if (!enabled) {
                changeSetting(stringSettingChange(USER_NAME_KEY, ""))
            }

            changeSetting(booleanSettingChange(REMEMBER_ME_ENABLED_KEY, enabled))
        }

    /**
     * While the key is unset, the default is read from repository.configs on every call.
     */
    override var isServerTimeEnabled: Boolean
        get() = settingsPreferences.getBoolean(
            IS_SERVER_TIME_ENABLED,
            this.repository.configs.licenseeSettings.statusBar.isServerTimeEnabledByDefault
        )
        set(enabled) {
            changeSetting(booleanSettingChange(IS_SERVER_TIME_ENABLED, enabled))
        }

    override var isSoundEnabled: Boolean
        get() = settingsPreferences.getBoolean(IS_SOUND_ENABLED, true)
        set(soundEnabled) {
            changeSetting(booleanSettingChange(IS_SOUND_ENABLED, soundEnabled))
        }

    override var isUserPolicyDialogShown: Boolean
        get() = settingsPreferences.getBoolean(USER_POLICY_SHOWN, false)
        set(policyShown) {
            changeSetting(booleanSettingChange(USER_POLICY_SHOWN, policyShown))
        }

    override var isWifiUpdateOnly: Boolean
        get() = settingsPreferences.getBoolean(WIFI_UPDATE_ONLY, false)
        set(wifiUpdateOnly) {
            changeSetting(booleanSettingChange(WIFI_UPDATE_ONLY, wifiUpdateOnly))
        }

    /**
     * Both maps are held in memory only: they are not stored in preferences, start empty for each
     * instance and are not reported through observeChanges.
     */
    override var mainScreenFiltersState: MutableMap<String, Boolean> = mutableMapOf()
    override var mainScreenSortState: MutableMap<String, Boolean> = mutableMapOf()
    override var savedUserName: String
        get() = settingsPreferences.getString(USER_NAME_KEY, "") ?: ""
        set(savedUserName) {
            // The user name is stored only while remember-me reads as enabled, otherwise it is
            // ignored. A flag change made just before is already visible here.
            if (isRememberMeEnabled) {
                changeSetting(stringSettingChange(USER_NAME_KEY, savedUserName))
            }
        }

    /**
     * Defaults to true while FINGERPRINT_DIALOG_SHOWN_KEY is unset.
     */
    override var needOfferFingerprintLogin: Boolean
        get() = settingsPreferences.getBoolean(FINGERPRINT_DIALOG_SHOWN_KEY, true)
        set(shown) {
            changeSetting(booleanSettingChange(FINGERPRINT_DIALOG_SHOWN_KEY, shown))
        }

    override var nearbyDevicesPermissionDialogShown: Boolean
        get() = settingsPreferences.getBoolean(
            NEARBY_DEVICES_PERMISSION_DIALOG_SHOWN,
            false
        )
        set(shown) {
            changeSetting(booleanSettingChange(NEARBY_DEVICES_PERMISSION_DIALOG_SHOWN, shown))
        }

    override var notificationPermissionDialogShown: Boolean
        get() = settingsPreferences.getBoolean(
            NOTIFICATION_PERMISSION_DIALOG_SHOWN,
            false
        )
        set(shown) {
            changeSetting(booleanSettingChange(NOTIFICATION_PERMISSION_DIALOG_SHOWN, shown))
        }

    /**
     * Read from an Android boolean resource, so it follows resource qualifiers and can't be
     * changed through these settings.
     */
    override val openCategoryFeatureSupported: Boolean
        get() = context.resources.getBoolean(R.bool.openCategoryFeature)

    /**
     * The setter applies the edit directly and skips changeSetting. Every write goes through with
     * no comparison, nothing is emitted to observeChanges, and null removes the key.
     */
    override var jwtToken: String?
        get() = settingsPreferences.getString(JWT_TOKEN, null)
        set(value) = settingsPreferences.edit().putString(JWT_TOKEN, value).apply()

    /**
     * This expression-bodied setter still goes through changeSetting, so a real change is emitted.
     */
    override var isContentEligibleForKids: Boolean
        get() = settingsPreferences.getBoolean(CONTENT_ELIGIBLE_FOR_KIDS, false)
        set(value) = changeSetting(booleanSettingChange(CONTENT_ELIGIBLE_FOR_KIDS, value))

    override val currentLanguage: String
        get() = I18N.get().currentLocale

    /**
     * Stored under CMS through the String overload, so it is compared and emitted like any other
     * string setting.
     */
    override fun initCMS(cms: String) = setCustomValue(CMS, cms)

    override fun initConfigVersion(configVersion: String?) {
        // A null version is ignored, which leaves any previously stored version in place.
        configVersion?.let { setCustomValue(CONFIG_VERSION, it) }
    }

    override fun onAppLaunched() {
        // Resets the configure-button flag on each call, so a close stays in effect only until the
        // next launch is reported.
        changeSetting(booleanSettingChange(IS_APP_CONFIGURE_CLOSED, false))
    }

    override fun removeValue(key: String) {
        // Removes the key directly, without the lock or a change emission; getters for the key
        // fall back to their defaults afterwards.
        settingsPreferences.edit()
            .remove(key)
            .apply()
    }

    private fun getPackageInfo(context: Context) {
        try {
            // A new mutable map filled from BuildConfig.DEPENDENCIES_MAP, so AboutInfo gets its
            // own copy of the entries.
            val dependencies = mutableMapOf<String, String>().apply {
                putAll(BuildConfig.DEPENDENCIES_MAP)
            }
            // Getting client version and build time
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val clientVersion = info.versionName
            val clientVersionBuildNumber = info.versionCode
            val date = Date(BuildConfig.TIMESTAMP)
            // Formatted with the device's default locale and time zone; for example, a TIMESTAMP
            // of 0 prints 01/01/1970 when the zone is UTC.
            val formattedDate = SimpleDateFormat("dd/MM/yyyy").format(date)
            // The third AboutInfo field is always an empty string here.
            this.repository.aboutInfo =
                AboutInfo(clientVersion, clientVersionBuildNumber, "", formattedDate, dependencies)
        } catch (e: PackageManager.NameNotFoundException) {
            // Only this exception is caught; any other exception thrown in this block escapes the
            // constructor.
            e.printStackTrace()
        }
    }

    /**
     * Each change object carries its key next to the check-and-write lambda, so changeSetting can
     * emit the key after invoking it.
     */
    private abstract class SettingChangeCallable(val key: String) : () -> Boolean

    // Applies the change in order and notifies observers in the background only when the value actually changed
    private fun changeSetting(changeAction: SettingChangeCallable) {
        // The check and the write run before the setter returns; a failure is only logged.
        val changed = synchronized(settingsPreferences) {
            // An exception from the check or the write, such as reading a key stored with another
            // type, counts as no change, so nothing is emitted.
            try {
                changeAction()
            } catch (e: Exception) {
                Logger.e(exception = e) { "changeSetting" }
                false
            }
        }
        if (changed) {
            // Emission starts only after the lock is released, in a separately launched coroutine;
            // emit on this unbuffered flow suspends until every current subscriber has taken the
            // key.
            ioScopeNonCancelable.launchCatching {
                sharedFlow.emit(changeAction.key)
            }
        }
    }

    private fun intSettingChange(key: String, value: Int) = object : SettingChangeCallable(key) {
        override fun invoke(): Boolean {
            // An unset key is always written, so a getter's own default (such as -1) can't hide it.
            return if (!settingsPreferences.contains(key) || settingsPreferences.getInt(key, 0) != value) {
                settingsPreferences.edit()
                    .putInt(key, value)
                    .apply()

                Logger.verbose("Settings", "Setting \"$key\" was changed. Current value: $value")

                true
            } else {
                false
            }
        }
    }

    private fun longSettingChange(key: String, value: Long) = object : SettingChangeCallable(key) {
        override fun invoke(): Boolean {
            // Same rule as the Int case: with the key unset, writing 0L still stores it and emits,
            // because contains is checked first.
            return if (!settingsPreferences.contains(key) || settingsPreferences.getLong(key, 0L) != value) {
                settingsPreferences.edit()
                    .putLong(key, value)
                    .apply()

                Logger.verbose("Settings", "Setting \"$key\" was changed. Current value: $value")

                true
            } else {
                false
            }
        }
    }

    private fun booleanSettingChange(key: String, value: Boolean) = object : SettingChangeCallable(key) {
        override fun invoke(): Boolean {
            // With the key unset, setting isSoundEnabled to false still writes. getBoolean would
            // return false and match, but the contains check fails first, so the getter's true
            // default is replaced.
            return if (!settingsPreferences.contains(key) || settingsPreferences.getBoolean(key, false) != value) {
                settingsPreferences.edit()
                    .putBoolean(key, value)
                    .apply()

                Logger.verbose("Settings", "Setting \"$key\" was changed. Current value: $value")

                true
            } else {
                false
            }
        }
    }

    private fun stringSettingChange(key: String, value: String?) = object : SettingChangeCallable(key) {
        override fun invoke(): Boolean {
            // putString with null removes the key, so null always counts as a change.
            return if (!settingsPreferences.contains(key) || settingsPreferences.getString(key, "") != value) {
                settingsPreferences.edit()
                    .putString(key, value)
                    .apply()

                Logger.verbose("Settings", "Setting \"$key\" was changed.")

                true
            } else {
                false
            }
        }
    }

    private fun stringSetSettingChange(key: String, value: Set<String>) = object : SettingChangeCallable(key) {
        override fun invoke(): Boolean {
            // No contains check is needed: value is non-null, so an unset key reads null and
            // always differs. Contents decide equality, so replacing {"a","b"} with {"b","a"}
            // neither writes nor emits.
            return if (settingsPreferences.getStringSet(key, null) != value) {
                settingsPreferences.edit()
                    .putStringSet(key, value)
                    .apply()

                Logger.verbose("Settings", "Setting \"$key\" was changed. Current value: $value")

                true
            } else {
                false
            }
        }
    }

    override fun observeChanges(vararg types: String) : Flow<String> {
        // With no keys every change passes through; otherwise only the listed keys do, so
        // observeChanges("isSoundEnabled") skips all other keys.
        return if (types.isEmpty()) {
            sharedFlow
        } else {
            sharedFlow.filter { types.contains(it) }
        }
    }

    /**
     * These strings are both the stored preference names and the keys emitted to observers, so
     * changing one leaves data saved under the old name unread.
     */
    private companion object {
        const val AGE_VERIFIED: String = "ageVerified"
        const val CMS: String = "cms"
        const val CONFIG_VERSION: String = "configVersion"
        const val CONTENT_ELIGIBLE_FOR_KIDS: String = "isContentEligibleForKids"
        const val JWT_TOKEN: String = "jwtToken"
        const val CREDENTIALS_SAVED_BY_FINGERPRINT_KEY: String = "credentialsSavedByFingerprint"
        const val CURRENT_LAYOUT_KEY: String = "currentLayout"
        const val ENCRYPTED_PASSWORD_KEY: String = "encryptedPassword"
        const val FINGERPRINT_DIALOG_SHOWN_KEY: String = "showFingerprintDialog"
        const val FINGERPRINT_DISABLED_EXPIRATION_KEY: String = "fingerprintDisabledExpiration"
        const val FINGERPRINT_ENABLED: String = "isFingerprintEnabled"
        const val FINGERPRINT_OFFER_DIALOG_SHOWN: String = "fingerprintOfferDialogShown"
        const val FINGERPRINT_USER_STRING: String = "fingerprintUserString"
        const val FINGERPRINT_REAUTHENTICATION_TIMESTAMP: String = "fingerprintReauthenticationTimestamp"
        const val GAME_ADVISOR_IS_TEMPORARY_HIDDEN: String = "isGameAdvisorTemporaryHidden"
        const val GAME_LIMIT_KEY: String = "game_limit"
        const val GDPR_VERIFIED: String = "gdprVerified"
        const val IS_LEFT_HANDED_MODE_KEY: String = "isLeftHanded"
        const val IS_APP_CONFIGURE_CLOSED: String = "isAppConfigureButtonClosed"
        const val IS_FIRST_LAUNCH_KEY: String = "isFirstLaunch"
        const val IS_QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY: String = "isQuickGameSwitchingTooltipShown"
        const val IS_SERVER_TIME_ENABLED: String = "isServerTimeEnabled"
        const val IS_SOUND_ENABLED: String = "isSoundEnabled"
        const val LOGIN_KEY: String = "login"
        const val LOGIN_TIMER_KEY: String = "loginTimer"
        const val NEARBY_DEVICES_PERMISSION_DIALOG_SHOWN: String = "NEARBY_DEVICES_PERMISSION_DIALOG_SHOWN"
        const val NOTIFICATION_PERMISSION_DIALOG_SHOWN: String = "NOTIFICATION_PERMISSION_DIALOG_SHOWN"
        const val PERIOD_ENABLE_KEY: String = "autoPeriodEnable"
        const val PERIOD_REMOVE_KEY: String = "autoPeriodRemove"
        const val REMEMBER_ME_ENABLED_KEY: String = "isRememberMeEnabled"
        const val USER_NAME_COOKIES_KEY: String = "userNameCookies"
        const val USER_NAME_KEY: String = "userName"
        const val USER_POLICY_SHOWN: String = "userPolicyShown"
        const val WIFI_UPDATE_ONLY: String = "wifi_update_only"
        const val CREFERER: String = "creferer"
    }
}
