package com.bralevo.middle.fingerprint

/**
 * When a stored password may be unlocked by fingerprint instead of typed.
 */
interface FingerprintLogin {

    fun encryptedPassword(): String

    fun fingerprintUserString(): String

    /**
     * Whether the next login counts as one with the password, which restarts the period after which
     * the password is asked again.
     */
    fun setSaveAuthenticationTimestamp(save: Boolean)

    fun saveNativeLoginTimestampIfRequired()

    fun shouldLoginWithNativeFingerprint(): Boolean

    fun shouldOfferFingerprint(): Boolean

    fun setFingerprintLoginAvailableIfConditionsSatisfied()

    fun resetFingerprintState()

    fun clearCredentials()
}
