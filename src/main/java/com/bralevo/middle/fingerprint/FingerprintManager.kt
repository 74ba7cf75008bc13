package com.bralevo.middle.fingerprint

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow

interface FingerprintManager {

    /**
     * Asks for the user's fingerprint and decrypts [encryptedData] with the key it unlocks.
     */
    fun decrypt(fragmentActivity: FragmentActivity, userName: String, encryptedData: String): Flow<DecryptResult>

    fun encrypt(secretData: String): String

    fun isFingerprintBlocked(): Boolean

    fun isFingerprintSupportedAndEnrolled(): Boolean
}
