package com.bralevo.unified.dialogs.slovakia

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The Slovak regulator's notice after login. Unless asked to enable it at once, its Continue button
 * is enabled only once the player has had [CONTINUE_DELAY_MS] to read it, with the loading
 * indicator, if asked for, shown meanwhile.
 */
class SlovakianRegulationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireActivity(), R.style.Theme_AlertDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_slovakian_regulation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        isCancelable = args.getBoolean(KEY_CANCELABLE)
        view.findViewById<TextView>(R.id.text_message).text = I18N["LOBBY_SLOVAKIAN_REGULATION_MESSAGE"]
        val loader = view.findViewById<View>(R.id.progress)
        val continueButton = view.findViewById<Button>(R.id.button_continue)
        continueButton.text = I18N["LOBBY_POPUP_CONTINUE"]
        continueButton.setOnClickListener { dismissAllowingStateLoss() }
        if (args.getBoolean(KEY_CONTINUE_ENABLED)) {
            loader.visibility = View.GONE
        } else {
            continueButton.isEnabled = false
            loader.visibility = if (args.getBoolean(KEY_SHOW_LOADING)) View.VISIBLE else View.GONE
            viewLifecycleOwner.lifecycleScope.launch {
                delay(CONTINUE_DELAY_MS)
                continueButton.isEnabled = true
                loader.visibility = View.GONE
            }
        }
    }

    companion object {
        const val CONTINUE_DELAY_MS = 5000L
        private const val KEY_CONTINUE_ENABLED = "continueButtonEnabledImmediately"
        private const val KEY_SHOW_LOADING = "showLoadingIndicator"
        private const val KEY_CANCELABLE = "isCancelable"

        fun getInstance(continueButtonEnabledImmediately: Boolean, showLoadingIndicator: Boolean, isCancelable: Boolean) =
            SlovakianRegulationDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_CONTINUE_ENABLED, continueButtonEnabledImmediately)
                    putBoolean(KEY_SHOW_LOADING, showLoadingIndicator)
                    putBoolean(KEY_CANCELABLE, isCancelable)
                }
            }
    }
}
