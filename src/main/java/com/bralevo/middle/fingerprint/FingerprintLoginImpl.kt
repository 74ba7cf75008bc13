package com.bralevo.middle.fingerprint

import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.settings.Settings
import java.util.concurrent.TimeUnit

class FingerprintLoginImpl(
    private val settings: Settings,
    private val repository: Repository,
    cookies: Cookies,
    private val fingerprintManager: FingerprintManager
) : FingerprintLogin {

    private var saveAuthenticationTimestamp = true

    private val touchId get() = repository.licenseeSettings.touchId

    override fun encryptedPassword(): String = settings.encryptedPassword

    override fun fingerprintUserString(): String = settings.fingerprintUserString

    override fun setSaveAuthenticationTimestamp(save: Boolean) {
        saveAuthenticationTimestamp = save
    }

    override fun saveNativeLoginTimestampIfRequired() {
        if (saveAuthenticationTimestamp && settings.isFingerprintEnabled) {
            settings.fingerprintReauthenticationTimeInMillis = System.currentTimeMillis()
        }
        saveAuthenticationTimestamp = true
    }

    override fun shouldLoginWithNativeFingerprint(): Boolean =
        shouldOfferFingerprint() && settings.isFingerprintEnabled && settings.encryptedPassword.isNotEmpty() &&
            !fingerprintManager.isFingerprintBlocked() && !isReauthenticationRequired()

    override fun shouldOfferFingerprint(): Boolean =
        touchId.isEnabled && fingerprintManager.isFingerprintSupportedAndEnrolled()

    override fun setFingerprintLoginAvailableIfConditionsSatisfied() {
        if (shouldOfferFingerprint() && settings.encryptedPassword.isNotEmpty()) {
            settings.isFingerprintEnabled = true
        }
    }

    override fun resetFingerprintState() {
        saveAuthenticationTimestamp = true
    }

    override fun clearCredentials() {
        settings.encryptedPassword = ""
        settings.fingerprintUserString = ""
        settings.isFingerprintEnabled = false
    }

    /**
     * A period of 0 never asks for the password again.
     */
    private fun isReauthenticationRequired(): Boolean {
        val period = TimeUnit.SECONDS.toMillis(touchId.reAuthenticationPeriod)
        return period > 0 && System.currentTimeMillis() - settings.fingerprintReauthenticationTimeInMillis >= period
    }
}
