/*
 * Lets secret strings be encrypted through a key store at any time, but decrypted only after a
 * strong-biometric BiometricPrompt authentication unlocks the cipher. getInstance builds one
 * process-wide instance; below API 23 a stub is used that reports no support and returns data
 * unchanged. decrypt wraps one prompt in a callbackFlow: it waits on an earlier prompt's job,
 * creates a decrypt cipher, shows the prompt on the main thread and turns its callbacks into
 * DecryptResult emissions. A temporary block is a timestamp in Settings, written by
 * updateDisableFingerprintExpirationTime and read by isFingerprintBlocked.
 */
package com.bralevo.middle.fingerprint

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.fingerprint.keystore.FingerprintKeyStore
import com.bralevo.middle.fingerprint.keystore.RsaFingerprintKeyStore
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf

class FingerprintManagerImpl private constructor(
    context: Context,
    val settings: Settings
) : FingerprintManager {
    companion object {
        /**
         * Singleton function. Returns `FingerprintManager` if OS is API 23 and above,
         * otherwise returns a dummy `FingerprintManager`.
         */
        fun getInstance(context: Context, settings: Settings): FingerprintManager {
            // Returns the cached instance without locking once it is set; a caller that finds it
            // unset builds and stores one while holding the companion's lock.
            return instance ?: synchronized(this) {
                createInstance(context, settings).also { instance = it }
            }
        }

        private fun createInstance(context: Context, settings: Settings): FingerprintManager {
            // VERSION_CODES.M is API 23, so older devices get the stub object.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.i("Creating FingerprintManagerImpl")
                FingerprintManagerImpl(context, settings)
            } else {
                Logger.i("FingerprintManager is not supported on this OS")
                FingerPrintNotSupported
            }
        }

        /**
         * Volatile so a value stored under the lock is seen by the unlocked read in getInstance.
         */
        @Volatile
        private var instance: FingerprintManager? = null

        /**
         * Stub for old devices: decrypt emits Failed once and completes, and encrypt hands the
         * input back as it is.
         */
        private object FingerPrintNotSupported : FingerprintManager {
            override fun decrypt(fragmentActivity: FragmentActivity, userName: String, encryptedData: String): Flow<DecryptResult> =
                flowOf(Failed)

            override fun encrypt(secretData: String): String = secretData

            override fun isFingerprintBlocked(): Boolean = false

            override fun isFingerprintSupportedAndEnrolled(): Boolean = false
        }
    }

    private val biometricManager: BiometricManager = BiometricManager.from(context)
    /**
     * Shared across decrypt calls: a new decrypt first waits for a non-null job to complete, the
     * callbacks complete or clear it, and awaitClose cancels the prompt only while it is still
     * set.
     */
    var cancelAuthenticationJob: CompletableJob? = null
    /**
     * Property initializers run in order, so biometricManager must be declared above this line
     * because isFingerprintSupportedAndEnrolled reads it here.
     */
    private val keyStore: FingerprintKeyStore = RsaFingerprintKeyStore(isFingerprintSupportedAndEnrolled())
    private val fingerprintBlockDurationInSeconds = 30L

    /**
     * Both placeholders get the same value, so a message of "Hi [username]" with userInfo "u1"
     * becomes "Hi u1"; the library needs a negative button text when only BIOMETRIC_STRONG is
     * allowed.
     */
    private fun createPromptInfo(userInfo: String): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_TITLE_APP_NAME_PLACEHOLDER"))
            .setDescription(
                I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_MESSAGE")
                    .replace("[userInfo]", userInfo)
                    .replace("[username]", userInfo)
            )
            .setConfirmationRequired(false)
            .setNegativeButtonText(I18N.get("LOBBY_FINGERPRINT_LOGIN_DIALOG_NEGATIVE_BUTTON"))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
    }

    /**
     * Decrypts the encrypted data based on the already stored secret key.
     * Requires the user to launch the fingerprint reader.
     *
     * @param fragmentActivity The hosting activity.
     * @param userName A user identifier to display.
     * @param encryptedData The encrypted data.
     * @return A flow emitting the result of the decryption.
     */
    override fun decrypt(fragmentActivity: FragmentActivity, userName: String, encryptedData: String): Flow<DecryptResult> {
        return callbackFlow {
            // Suspends until the job of an earlier prompt completes; a null value means there is
            // nothing to wait for.
            cancelAuthenticationJob?.let { joinAll(it) }
            cancelAuthenticationJob = Job()
            val decodeCipher = keyStore.createDecryptCipher()
            // Without a cipher no prompt is shown and the only emission is UnexpectedResult; the
            // flow then ends, and no prompt's job is left for the next call to wait on.
            if (decodeCipher == null) {
                resetJob()
                send(UnexpectedResult)
                close()
                return@callbackFlow
            }

            val cancellationSignal = CancellationSignal()
            val decryptSubscription = DecryptSubscription(cancellationSignal)

            val cryptoObject = BiometricPrompt.CryptoObject(decodeCipher)

            val promptInfo = createPromptInfo(userName)

            // Callbacks run on the main thread through this executor.
            val executor: Executor = ContextCompat.getMainExecutor(fragmentActivity)

            val callback = object : BiometricPrompt.AuthenticationCallback() {
                // Callbacks cannot suspend, so each result is sent from a coroutine on this IO
                // scope, because send on the flow's channel may suspend.
                private val coroutineScope = CoroutineScope(Dispatchers.IO)

                private fun emit(result: DecryptResult) = coroutineScope.launch {
                    this@callbackFlow.send(result)
                }

                // Completes the job first so a decrypt waiting in joinAll resumes, even when the
                // collector is gone; only ERROR_NEGATIVE_BUTTON maps to Canceled, and any other
                // error code maps to Blocked.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    cancelAuthenticationJob?.complete()
                    cancelAuthenticationJob = null
                    if (decryptSubscription.isUnsubscribed) return

                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        emit(Canceled)
                    } else {
                        emit(Blocked)
                    }
                }

                // Called for a biometric that does not match; emits Failed unless the flow has
                // already closed.
                override fun onAuthenticationFailed() {
                    resetJob()
                    if (decryptSubscription.isUnsubscribed) return

                    emit(Failed)
                }

                // The cipher the prompt unlocked decrypts the data; a null result from the key
                // store yields UnexpectedResult.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    resetJob()
                    val secretData = keyStore.decrypt(encryptedData, decodeCipher)
                    if (secretData == null || emit(Success(secretData)) == null) {
                        emit(UnexpectedResult)
                    }
                }
            }

            val biometricPrompt = BiometricPrompt(fragmentActivity, executor, callback)
            // authenticate is invoked on the main dispatcher, as the prompt shows UI.
            withContext(Dispatchers.Main) {
                biometricPrompt.authenticate(promptInfo, cryptoObject)
            }

             // Runs when the flow closes or its collector cancels: the prompt is cancelled only
             // while the job is set, and the subscription is marked so later error or failure
             // callbacks emit nothing.
             awaitClose {
                 if (cancelAuthenticationJob != null) {
                     biometricPrompt.cancelAuthentication()
                 }
                 decryptSubscription.cancel()
             }
        }
    }

    override fun encrypt(secretData: String): String {
        return keyStore.encrypt(secretData)
    }

    /**
     * Blocked only while the stored time lies strictly in the future; for example, stored
     * 1,030,000 ms is blocked at now 1,000,000 but not at 1,030,000.
     */
    override fun isFingerprintBlocked(): Boolean {
        val calendar = Calendar.getInstance()
        val currentTimeInMillis = calendar.timeInMillis
        val storedExpirationTimeInMills = settings.fingerprintDisabledExpirationTimeInMillis

        return storedExpirationTimeInMills > currentTimeInMillis
    }

    /**
     * False when there is no strong-biometric hardware, none is enrolled, or any status other than
     * BIOMETRIC_SUCCESS comes back.
     */
    override fun isFingerprintSupportedAndEnrolled(): Boolean {
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Stores now plus 30 s; for example, now 1,000,000 ms stores 1,030,000, and
     * isFingerprintBlocked then reports true for the next 30 seconds.
     */
    fun updateDisableFingerprintExpirationTime() {
        val calendar = Calendar.getInstance()
        val currentTimeInMillis = calendar.timeInMillis

        val durationInMills = TimeUnit.SECONDS.toMillis(fingerprintBlockDurationInSeconds)
        val expirationTimeInMills = currentTimeInMillis + durationInMills
        settings.fingerprintDisabledExpirationTimeInMillis = expirationTimeInMills
    }

    /**
     * Clears the reference without completing the job, so a decrypt already waiting on the old job
     * is not released here.
     */
    private fun resetJob() {
        cancelAuthenticationJob = null
    }

    /**
     * Marks that the flow's collector is gone; cancel may be called repeatedly, since the signal
     * is cancelled only if it is not already.
     */
    class DecryptSubscription(private val cancellationSignal: CancellationSignal) {
        var isUnsubscribed = false

        fun cancel() {
            isUnsubscribed = true
            if (!cancellationSignal.isCanceled) {
                cancellationSignal.cancel()
            }
        }
    }
}
