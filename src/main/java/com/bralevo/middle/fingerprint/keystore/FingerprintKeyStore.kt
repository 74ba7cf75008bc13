package com.bralevo.middle.fingerprint.keystore

import javax.crypto.Cipher

interface FingerprintKeyStore {

    fun encrypt(secretData: String): String

    /**
     * A cipher for the stored key, to be unlocked by the fingerprint prompt; null when there is none.
     */
    fun createDecryptCipher(): Cipher?

    fun decrypt(encryptedData: String, cipher: Cipher): String?
}
