package com.bralevo.unified.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tells the player they reached their deposit threshold. Only its button closes it, and the caller
 * waits until the player acknowledges.
 */
class DepositAcknowledgmentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity(), R.style.Theme_AlertDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_deposit_acknowledgment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = false
        view.findViewById<TextView>(R.id.text_message).text = I18N["LOBBY_DEPOSIT_ACKNOWLEDGMENT_MESSAGE"]
        view.findViewById<Button>(R.id.button_acknowledge).run {
            text = I18N["LOBBY_DEPOSIT_ACKNOWLEDGMENT_BUTTON"]
            setOnClickListener {
                dismissAllowingStateLoss()
                resultContinuation?.resume(Unit)
                resultContinuation = null
            }
        }
    }

    companion object {
        private const val TAG = "DepositAcknowledgmentDialog"

        // Every waiting caller is resumed, as the dialog is shown once.
        private var resultContinuation: Continuation<Unit>? = null

        /**
         * Shows the dialog, unless it is already shown, and suspends until the player acknowledges.
         */
        suspend fun show(fragmentManager: FragmentManager) {
            withContext(Dispatchers.Main) {
                if (fragmentManager.findFragmentByTag(TAG) == null) {
                    DepositAcknowledgmentDialog().show(fragmentManager, TAG)
                }
            }
            suspendCoroutine<Unit> { continuation ->
                val previous = resultContinuation
                resultContinuation = if (previous == null) {
                    continuation
                } else {
                    Continuation(continuation.context) { result ->
                        previous.resumeWith(result)
                        continuation.resumeWith(result)
                    }
                }
            }
        }
    }
}
