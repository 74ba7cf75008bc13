/*
 * Shows and hides the three dialogs of the reconnection flow, each found again through a fixed
 * fragment tag. The no-connection and cannot-connect alerts are built with Alert.Builder. Their
 * buttons come from the given DialogAction list, and each action maps to a localized title and a
 * numeric id. The loading dialog is a ReconnectionDialog, shown only if no dialog is open under
 * its tag. The hide methods look up the tag and dismiss with state loss allowed, doing nothing
 * when no dialog is found.
 */
package com.bralevo.unified.dialogs.connectionDialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.bralevo.unified.commons.ReconnectionManager.DialogAction
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.alert.Alert

class ReconnectionDialogs {
    fun showNoConnectionDialog(fragmentManager: FragmentManager?, vararg actions: DialogAction) {
        val builder: Alert.Builder = Alert.builder()
        buildActions(builder, *actions)
        // Request id 1 tells this alert apart from the cannot-connect one (2); buttons are set not
        // to dismiss it, leaving closing to hideNoConnectionDialog.
        builder
            .requestId(1)
            .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
            .dismissOnButtonClick(false)
            .show(fragmentManager, NO_CONNECTION_DIALOG)
    }

    fun showCannotConnectDialog(fragmentManager: FragmentManager?, vararg actions: DialogAction) {
        val builder: Alert.Builder = Alert.builder()
        buildActions(builder, *actions)
        builder
            .requestId(2)
            .message(I18N.get("LOBBY_RECONNECTION_CANNOT_CONNECT"))
            .dismissOnButtonClick(false)
            .show(fragmentManager, CANNOT_CONNECT_DIALOG)
    }

    fun showLoadDialog(fragmentManager: FragmentManager, text: String?, isCancelable: Boolean) {
        // Avoids stacking a second loading dialog when one is already shown under the same tag.
        if (checkIsOpenDialog(fragmentManager, LOADING_DIALOG)) return

        ReconnectionDialog.create(text = text, isCancelable = isCancelable).show(fragmentManager, LOADING_DIALOG)
    }

    private fun checkIsOpenDialog(fragmentManager: FragmentManager, tag: String): Boolean {
        // False when no fragment has the tag or the fragment found is not a DialogFragment.
        return fragmentManager.findFragmentByTag(tag).let { it is DialogFragment }
    }

    /**
     * Maps actions to buttons by count: one becomes the positive button; with two, the first goes
     * on the negative button and the second on the positive; a third becomes neutral. With no
     * actions no button is set, and actions past the third are ignored. Example: (Close, Retry)
     * gives a negative close button with id 102 and a positive retry button with id 101.
     */
    private fun buildActions(builder: Alert.Builder, vararg actions: DialogAction) {
        when {
            actions.size == 1 -> {
                builder.positiveButton(buttonTitleForAction(actions[0]))
                    .positiveButtonId(buttonIdForAction(actions[0]))
            }

            else -> {
                if (actions.size >= 2) {
                    builder.negativeButton(buttonTitleForAction(actions[0]))
                        .negativeButtonId(buttonIdForAction(actions[0]))
                        .positiveButton(buttonTitleForAction(actions[1]))
                        .positiveButtonId(buttonIdForAction(actions[1]))
                }
                if (actions.size >= 3) {
                    builder.neutralButton(buttonTitleForAction(actions[2]))
                        .neutralButtonId(buttonIdForAction(actions[2]))
                }
            }
        }
    }

    private fun buildActionsLoading(builder: Alert.Builder, vararg actions: DialogAction) {
        if (actions.contains(DialogAction.CloseReLogin)) {
            builder.positiveButton(buttonTitleForAction(DialogAction.CloseReLogin))
                .positiveButtonId(buttonIdForAction(DialogAction.CloseReLogin))
                .positiveButtonStyle("button:alert_negative_button")
        }
        if(actions.isEmpty()){
            builder.noButtonStyle()
        }
    }

    /**
     * dismissAllowingStateLoss lets this run even after the activity has saved its state, where a
     * plain dismiss would throw.
     */
    fun hideNoConnectionDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(NO_CONNECTION_DIALOG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    fun hideCannotConnectDialog(fragmentManager: FragmentManager) {
        (fragmentManager.findFragmentByTag(CANNOT_CONNECT_DIALOG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    fun hideLoadDialog(fragmentManager: FragmentManager){
        (fragmentManager.findFragmentByTag(LOADING_DIALOG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    fun isNoConnectionDialogVisible(fragmentManager: FragmentManager): Boolean {
        val dialog = fragmentManager.findFragmentByTag(NO_CONNECTION_DIALOG)
        return dialog is DialogFragment
    }

    private fun buttonTitleForAction(action: DialogAction): String {
        return when (action) {
            DialogAction.Close -> I18N.get("LOBBY_POPUP_CLOSE")
            DialogAction.CloseReLogin -> I18N.get("LOBBY_POPUP_CLOSE")
            DialogAction.Ok -> I18N.get("LOBBY_BUTTON_OK")
            DialogAction.Retry -> I18N.get("LOBBY_POPUP_RETRY")
            DialogAction.Retrying -> I18N.get("LOBBY_RECONNECTION_RECONNECTING")
        }
    }

    /**
     * Ids differ for each action so the button handler can tell actions apart, even Close and
     * CloseReLogin, which share a title.
     */
    private fun buttonIdForAction(action: DialogAction): Int {
        return when (action) {
            DialogAction.Close -> 102
            DialogAction.CloseReLogin -> 110
            DialogAction.Ok -> 103
            DialogAction.Retry -> 101
            DialogAction.Retrying -> 104
        }
    }

    companion object {
        const val NO_CONNECTION_DIALOG = "NoConnectionDialog"
        const val CANNOT_CONNECT_DIALOG = "CannotConnectDialog"
        const val LOADING_DIALOG = "loadingDialog"
    }
}
