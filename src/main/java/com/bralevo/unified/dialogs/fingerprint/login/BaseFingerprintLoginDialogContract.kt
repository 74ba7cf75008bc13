package com.bralevo.unified.dialogs.fingerprint.login

interface BaseFingerprintLoginDialogContract {

    interface View {
        fun setUserMessage(message: String)

        fun showTryAgainMessage()

        fun showFingerprintDetected()
    }

    interface Presenter {
        fun onClose()

        fun onPause()

        fun onResume()
    }

    /** Keeps the dialog's state across pause and resume. */
    open class Model {
        var isDetected = false
        var isFailed = false
    }
}
