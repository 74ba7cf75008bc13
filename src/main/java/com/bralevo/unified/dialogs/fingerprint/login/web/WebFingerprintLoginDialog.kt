package com.bralevo.unified.dialogs.fingerprint.login.web

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogContract
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogPresenter

/**
 * Asks for the fingerprint that unlocks the stored password, over a login screen; what comes of it
 * goes to the [Listener] its parent fragment (or, with none, its activity) is.
 */
open class WebFingerprintLoginDialog : DialogFragment(), BaseFingerprintLoginDialogContract.View {

    interface Listener {
        fun onCancelFingerprintClicked()
        fun onShowStandardLoginClicked()
        fun onFingerprintSuccess(result: String)
        fun onFingerprintCancel()
        fun onFingerprintBlocked()
        fun onFingerprintUnexpectedResult()
    }

    private lateinit var presenter: BaseFingerprintLoginDialogPresenter
    private lateinit var messageView: TextView
    private val model = BaseFingerprintLoginDialogContract.Model()

    protected val middle: MiddleLayer
        get() = (requireActivity().application as LobbyApplication).middleLayer

    open val listener: Listener?
        get() = (parentFragment as? Listener) ?: (activity as? Listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        presenter = object : BaseFingerprintLoginDialogPresenter(
            middle.fingerprintManager, middle.fingerprintLogin, this, model, lifecycleScope
        ) {
            override fun onFingerprintBlocked() = finish { it.onFingerprintBlocked() }
            override fun onFingerprintSuccess(result: String) = finish { it.onFingerprintSuccess(result) }
            override fun onFingerprintCancel() = finish { it.onFingerprintCancel() }
            override fun onFingerprintUnexpectedResult() = finish { it.onFingerprintUnexpectedResult() }
        }
        val context = requireContext()
        messageView = TextView(context)
        val cancel = Button(context).apply {
            text = I18N.get("LOBBY_BUTTON_CANCEL")
            setOnClickListener { finish { it.onCancelFingerprintClicked() } }
        }
        val standardLogin = Button(context).apply {
            text = I18N.get("LOBBY_FINGERPRINT_USE_PASSWORD")
            setOnClickListener { finish { it.onShowStandardLoginClicked() } }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(messageView)
            addView(cancel)
            addView(standardLogin)
        }
        isCancelable = false
        return Dialog(context).apply { setContentView(content) }
    }

    private fun finish(result: (Listener) -> Unit) {
        presenter.onClose()
        val listener = listener
        dismissAllowingStateLoss()
        listener?.let(result)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun setUserMessage(message: String) {
        messageView.text = I18N.get("LOBBY_FINGERPRINT_LOGIN_MESSAGE").replace("{username}", message)
    }

    override fun showTryAgainMessage() {
        messageView.text = I18N.get("LOBBY_FINGERPRINT_TRY_AGAIN")
    }

    override fun showFingerprintDetected() {
        messageView.text = I18N.get("LOBBY_FINGERPRINT_DETECTED")
    }
}
