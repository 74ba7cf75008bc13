/*
 * Drives a fingerprint login dialog. On resume it shows the user string and restores any failed or
 * detected state from the model. If no fingerprint was detected, it starts a decrypt flow on the
 * stored encrypted password and collects the results on the UI scope. A failure only shows a retry
 * message, while blocked, success, cancel and unexpected results cancel the collection and pass
 * control to subclass hooks.
 */
package com.bralevo.unified.dialogs.fingerprint.login

import androidx.fragment.app.DialogFragment

import com.bralevo.middle.fingerprint.Blocked
import com.bralevo.middle.fingerprint.Canceled
import com.bralevo.middle.fingerprint.Failed
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.fingerprint.FingerprintManager
import com.bralevo.middle.fingerprint.Success
import com.bralevo.middle.fingerprint.UnexpectedResult
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

internal abstract class BaseFingerprintLoginDialogPresenter(
        val fingerprintManager: FingerprintManager,
        val fingerprintLogin: FingerprintLogin,
        open val view: BaseFingerprintLoginDialogContract.View,
        val model: BaseFingerprintLoginDialogContract.Model,
        val uiScope: CoroutineScope
) : BaseFingerprintLoginDialogContract.Presenter {
    /**
     * Job for the current decrypt collection; it is cancelled on pause and on every terminal
     * result.
     */
    private var fingerprintSubscription: Job? = null
    /**
     * Set in onResume before startAuthenticate runs, which passes it to decrypt.
     */
    private var userInfo = ""

    override fun onClose() {
        // The timestamp is saved only when no fingerprint was detected while this dialog was open.
        fingerprintLogin.setSaveAuthenticationTimestamp(!model.isDetected)
    }

    override fun onPause() {
        // Stops listening while paused; the next onResume starts a new collection unless detection
        // already happened.
        fingerprintSubscription?.cancelSafely()
    }

    override fun onResume() {
        userInfo = fingerprintLogin.fingerprintUserString()
        view.setUserMessage(userInfo)
        if (model.isFailed) {
            view.showTryAgainMessage()
        }
        if (model.isDetected) {
            view.showFingerprintDetected()
        } else {
            startAuthenticate()
        }
    }

    fun startAuthenticate() {
        fingerprintSubscription = fingerprintManager
                .decrypt((view as DialogFragment).requireActivity(), userInfo, fingerprintLogin.encryptedPassword())
                .flowOn(Dispatchers.IO)
                .onEach { result ->
                    when (result) {
                        // A failure is not terminal: the collection keeps running so the user can
                        // try again.
                        Failed -> {
                            model.isFailed = true
                            view.showTryAgainMessage()
                        }
                        Blocked -> {
                            fingerprintSubscription?.cancelSafely()
                            onFingerprintBlocked()
                        }
                        is Success -> {
                            fingerprintSubscription?.cancelSafely()
                            // Once this is recorded, a later onResume shows the detected state
                            // instead of decrypting again, and onClose skips saving the timestamp.
                            model.isDetected = true
                            view.showFingerprintDetected()
                            onFingerprintSuccess(result.text)
                        }
                        Canceled -> {
                            fingerprintSubscription?.cancelSafely()
                            onFingerprintCancel()
                        }
                        UnexpectedResult -> {
                            fingerprintSubscription?.cancelSafely()
                            onFingerprintUnexpectedResult()
                        }
                        else -> {
                        }
                    }
                }
                .onCompletion { }
                .catch { error -> Logger.e(error) }
                .launchIn(uiScope)
    }

    abstract fun onFingerprintBlocked()

    abstract fun onFingerprintSuccess(result: String)

    abstract fun onFingerprintCancel()

    abstract fun onFingerprintUnexpectedResult()
}
