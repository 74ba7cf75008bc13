/*
 * Shows a non-cancelable password dialog for a blocked game and reports its button clicks to the
 * hosting activity when that activity implements AlertButtonListener. onAttach sets middleLayer,
 * and onViewCreated then reads it to load a style from the lobby's common styles. onViewCreated
 * applies that style to each view, swaps in any non-empty localized texts and wires the two
 * buttons. Confirm checks the typed text with the lobby's game lock screen: a match hides the
 * keyboard, dismisses and notifies the listener, and a mismatch calls showError. onAttach and
 * onDetach report the open and closed status to DialogsBehaviorUtil under the fragment's tag.
 */
package com.bralevo.unified.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.multiple.MultipleGamesPlatform
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.applyTextFieldStyle
import com.bralevo.unified.utils.extentions.setViewBorderColor
import com.bralevo.unified.utils.extentions.applyBackground

class BlockedGameDialog : DialogFragment() {
    /**
     * Set in onAttach, so onViewCreated can read it; reading it before onAttach throws.
     */
    lateinit var middleLayer: MiddleLayer

    /**
     * Stays null until onViewCreated loads it, and every read goes through a safe call.
     */
    @JvmField
    var blockedGameDialogStyle: Style? = null

    /**
     * Replaces the default texts of the dialog with localized ones, where available.
     */
    fun initText() {
        // view is null until the view is created, so calling this earlier changes nothing.
        I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_MESSAGE").let { title: CharSequence ->
            if (title.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.text)?.setText(title)
            }
        }
        I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_WRONG_PASSWORD_LABEL").let { title: CharSequence ->
            if (title.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.error_notification)?.setText(title)
            }
        }
        I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_PASSWORD_LABEL").let { title: CharSequence ->
            if (title.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.passwordLabel)?.setText(title)
            }
        }
        I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_CANCEL_BUTTON_TITLE").let { title: CharSequence ->
            if (title.isNotEmpty()) {
                view?.findViewById<Button>(R.id.cancel_button)?.setText(title)
            }
        }
        I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_OK_BUTTON_TITLE").let { title: CharSequence ->
            if (title.isNotEmpty()) {
                view?.findViewById<Button>(R.id.confirm_button)?.setText(title)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // tag!! throws if the fragment was added without a tag; showDialog always passes TAG.
        DialogsBehaviorUtil.setDialogStatus(true, parentFragmentManager, tag!!)
        // The cast throws if the activity is null or its application is not a LobbyApplication.
        middleLayer = ((activity?.application) as LobbyApplication).middleLayer
    }

    /**
     * Creates a non-cancelable dialog without a title.
     * @param savedInstanceState
     * @return created [Dialog]
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.CustomDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // This flag is on the Dialog itself; onCreateView also clears the fragment's own flag,
            // which DialogFragment applies to its dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.isCancelable = false
        return inflater.inflate(R.layout.dialog_blocked_game, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Uses the same tag as onAttach, so the status set on attach is cleared here.
        DialogsBehaviorUtil.setDialogStatus(false, parentFragmentManager, tag!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editText = view.findViewById<EditText>(R.id.password)
        // Each later style lookup hangs off this one, so a null result leaves all of them null.
        blockedGameDialogStyle = middleLayer.lobbyRepository.commonStyles.getConfigStyle(CONFIG_STYLE)
        view.findViewById<View>(R.id.ll_blocked_game).applyBackground(blockedGameDialogStyle)
        view.findViewById<View>(R.id.confirm_button)
            ?.applyButtonStyle(blockedGameDialogStyle?.getContentStyle(STYLE_POSITIVE_BUTTON), true)
        view.findViewById<View>(R.id.cancel_button)
            ?.applyButtonStyle(blockedGameDialogStyle?.getContentStyle(STYLE_NEGATIVE_BUTTON), true)
        val passwordFieldStyle = blockedGameDialogStyle?.getContentStyle(STYLE_PASSWORD_FIELD)
        editText.applyTextFieldStyle(passwordFieldStyle, passwordFieldStyle)
        view.findViewById<TextView>(R.id.passwordLabel)
            .applyStyle(blockedGameDialogStyle?.getContentStyle(PASSWORD_HINT))
        view.findViewById<TextView>(R.id.text)
            .applyStyle(blockedGameDialogStyle?.getContentStyle(STYLE_TEXT))
        view.findViewById<TextView>(R.id.error_notification)
            .applyStyle(blockedGameDialogStyle?.getContentStyle(STYLE_PASSWORD_FIELD_ERROR))
        // INVISIBLE rather than GONE keeps the label's space, so showing it later does not shift
        // the layout.
        view.findViewById<TextView>(R.id.error_notification).visibility = View.INVISIBLE
        // This runs after the styles are applied and after the view is set. Any translation that
        // comes back empty leaves the layout's own text in place.
        initText()
        // 27 identifies this alert; 102 is the cancel button, 103 the confirm button
        view.findViewById<View>(R.id.cancel_button).setOnClickListener {
            // With as?, a host activity that does not implement AlertButtonListener gets no
            // callback. Cancel does not dismiss the dialog itself.
            val listener = this.activity as? AlertButtonListener
            listener?.onAlertButtonClicked(27, 102, null)
            AndroidUtils.hideKeyboard(editText)
        }
        view.findViewById<View>(R.id.confirm_button).setOnClickListener {
            // The whole text is passed as typed, with no trimming; an empty field is validated
            // like any other input.
            if (MultipleGamesPlatform.lobby.gameLockScreen.validatePassword(editText.text.toString())) {
                AndroidUtils.hideKeyboard(editText)
                // The dialog is dismissed before the listener hears of the confirm click.
                dismiss()
                if (activity is AlertButtonListener)
                    (activity as AlertButtonListener?)!!.onAlertButtonClicked(27, 103, null)
            } else {
                // On a wrong password the dialog stays open and the typed text is kept.
                showError()
            }
        }
    }

    internal fun showError() {
        // The border changes only when both the style and its errorColor are non-null; the label
        // below is shown either way.
        blockedGameDialogStyle?.errorColor?.let { errorBorderColor: String ->
            view?.findViewById<EditText>(R.id.password)?.setViewBorderColor(R.dimen.login_field_border_size, errorBorderColor)
        }
        // Nothing in this class hides the label again, so it stays visible through later attempts.
        view?.findViewById<TextView>(R.id.error_notification)?.visibility = View.VISIBLE
    }

    companion object {
        /** Style for [R.id.ll_blocked_game] */
        @JvmField
        @LobbyCommonStyles.ConfigType
        val CONFIG_STYLE: String = "screen_blocked_games:block_game_dialog"

        /** Style for [R.id.passwordLabel] */
        const val PASSWORD_HINT = "label:block_game_dialog_text_password_hint"

        /** Style for [R.id.error_notification] */
        const val STYLE_PASSWORD_FIELD_ERROR = "label:block_game_wrong_password_label"

        /** Style for [R.id.confirm_button] */
        const val STYLE_POSITIVE_BUTTON = "button:block_game_dialog_positive_button"

        /** Style for [R.id.cancel_button] */
        const val STYLE_NEGATIVE_BUTTON = "button:block_game_dialog_negative_button"

        /** Style for [R.id.password] */
        const val STYLE_PASSWORD_FIELD = "textfield:block_game_dialog_password_field"

        /** Style for [R.id.text] */
        const val STYLE_TEXT = "label:block_game_dialog_text"

        /** Tag the dialog is shown with */
        @JvmField
        val TAG: String = "BlockedGameDialog"

        /**
         * Call this method to display the [BlockedGameDialog]
         * @param fragmentManager [FragmentManager.findFragmentByTag] Finding existing [BlockedGameDialog] by [TAG]
         */
        fun showDialog(fragmentManager: FragmentManager) {
            // A second call while a dialog with TAG is still in the manager does nothing, so only
            // one of these dialogs is shown through this method.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                BlockedGameDialog().show(fragmentManager, TAG)
            }
        }
    }
}
