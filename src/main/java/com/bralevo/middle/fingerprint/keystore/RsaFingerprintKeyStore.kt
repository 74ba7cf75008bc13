package com.bralevo.middle.fingerprint.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import com.bralevo.unified.utils.Logger
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * An RSA key pair in the Android keystore: anyone may encrypt with its public key, while its private
 * key decrypts only once the user is authenticated, when [userAuthenticationRequired].
 */
class RsaFingerprintKeyStore(private val userAuthenticationRequired: Boolean) : FingerprintKeyStore {

    private val keyStore: KeyStore? = try {
        KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
    } catch (e: Exception) {
        Logger.e(TAG, exception = e) { "The Android key store is unavailable" }
        null
    }

    override fun encrypt(secretData: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey())
        return Base64.encodeToString(cipher.doFinal(secretData.toByteArray()), Base64.NO_WRAP)
    }

    override fun createDecryptCipher(): Cipher? {
        val store = keyStore ?: return null
        return try {
            val key = store.getKey(KEY_ALIAS, null) as? PrivateKey ?: return null
            Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.DECRYPT_MODE, key) }
        } catch (e: KeyPermanentlyInvalidatedException) {
            // the enrolled fingerprints changed: the key is gone for good
            store.deleteEntry(KEY_ALIAS)
            null
        } catch (e: GeneralSecurityException) {
            Logger.e(TAG, exception = e) { "No decrypt cipher" }
            null
        }
    }

    override fun decrypt(encryptedData: String, cipher: Cipher): String? = try {
        String(cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP)))
    } catch (e: Exception) {
        Logger.e(TAG, exception = e) { "Decryption failed" }
        null
    }

    private fun publicKey(): PublicKey {
        val store = keyStore ?: throw KeyStoreException("The Android key store is unavailable")
        if (!store.containsAlias(KEY_ALIAS)) generateKeyPair()
        val key = store.getCertificate(KEY_ALIAS).publicKey
        // a plain copy of the public key: the keystore's own one may be refused for encryption
        return KeyFactory.getInstance(key.algorithm).generatePublic(X509EncodedKeySpec(key.encoded))
    }

    private fun generateKeyPair() {
        val spec = KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setUserAuthenticationRequired(userAuthenticationRequired)
            .build()
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE).apply { initialize(spec) }
            .generateKeyPair()
    }

    private companion object {
        const val TAG = "RsaFingerprintKeyStore"
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val KEY_ALIAS = "fingerprint_login_key"
        const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
