package com.bralevo.unified.commons.dialogs

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.ums.message.data.AgeVerificationStatus
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The dialogs the middle layer asks the UI to show.
 */
interface CommonDialogs {

    fun showUserVerificationDialog(activity: FragmentActivity)

    fun showLocationProgressDialog(errors: String, supportFragmentManager: FragmentManager)

    fun showVelvetecError(message: String, activity: FragmentActivity)

    fun interruptProgressDialog()

    /** Shows a server message ([message] is its dialog JSON) under the tag [dialogId]. */
    fun showPopupMessage(activity: FragmentActivity, message: String, dialogId: String, onCloseListener: OnCloseListener)

    fun closePopupMessage(activity: FragmentActivity, dialogId: String)

    fun showShareDialog(activity: FragmentActivity, imageName: String)

    fun builder(): Builder

    /** Asks whether to leave the game (request 6), with a "don't show again" check box. */
    fun showGameExitDialog(activity: FragmentActivity, tag: String)

    /** Tells the player a deposit arrived (a player tag asked for it). */
    suspend fun showDepositAcknowledgmentMessage(activity: FragmentActivity)

    /** The unfinished [games] the player may resume (request 51). */
    fun showBrokenGameDialog(activity: FragmentActivity, games: List<String>, isForce: Boolean, switchingFromFunToReal: Boolean)

    /** The game suite has games the player left pending (request 55). */
    fun showKRisePendingDialog(activity: FragmentActivity)

    fun showGamesNotAvailableMessage(activity: FragmentActivity, gameNames: List<String>)

    /** A message dialog, set up step by step and shown once. */
    interface Builder {
        fun html(isHtml: Boolean): Builder
        fun message(message: String?): Builder
        fun positiveButton(positiveButtonTitle: String?): Builder
        fun negativeButton(negativeButton: String?): Builder
        fun extras(extras: Bundle?): Builder
        fun requestId(requestId: Int): Builder
        fun tag(tag: String?): Builder
        fun show(activity: FragmentActivity)
    }

    /** An alert with OK (107), and Cancel (108) when [withNegative]; its buttons go to the screen's [requestId] handler with [extras]. */
    fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean)

    /** A bonus to accept (105) or decline (106), for request 12. */
    fun showBonusMessageAcceptableDialog(activity: FragmentActivity, tag: String, message: String, extras: Bundle)

    fun showToasterMessageDialog(activity: FragmentActivity, messages: List<String>)

    fun closeToasterMessageDialog(activity: FragmentActivity)

    /** Asks for the phone verification code; true once the code is found right, false when the player cancels. */
    suspend fun showPhoneVerificationProcess(activity: FragmentActivity): Boolean

    fun hidePhoneVerificationProcess(activity: FragmentActivity)

    fun showPhoneVerificationError(activity: FragmentActivity, message: String)

    fun showAfterLoginWebDialog(url: String?, fragmentManager: FragmentManager, context: Context, dismissAction: (() -> Unit)?)

    fun showGameDownloadErrorDialog(activity: FragmentActivity, throwable: Throwable)

    fun showSlovakianRegulationPopup(fragmentManager: FragmentManager, continueButtonEnabledImmediately: Boolean, showLoadingIndicator: Boolean, isCancelable: Boolean)

    fun showTermsAndConditionsDialog(url: String?, manager: FragmentManager, id: Int)

    fun showTimeLimitDialog(fragmentManager: FragmentManager, message: String, times: List<String>, displayType: DialogType, showExtendButton: Boolean, listener: TimeLimitDialogListener)

    fun showRateMyAppDialog(fragmentManager: FragmentManager)

    suspend fun showAgeVerificationStatusDialog(fragmentManager: FragmentManager, status: AgeVerificationStatus, showLoginAfterLogoutSubject: MutableSharedFlow<Boolean>?)

    fun showUserPolicyDialog(activity: FragmentActivity)

    fun showConfirmAgeDialog(activity: FragmentActivity)

    fun showAgeVerificationDialog(activity: FragmentActivity)

    fun showAfterLoginMessage(activity: FragmentActivity)

    fun showKRisePendingDialog(activity: FragmentManager)

    fun showLoginElsewhereDialog(activity: FragmentActivity)

    fun showConnectionLostDialog(activity: FragmentActivity, tag: String?)

    fun showInsufficientBalanceDialog(activity: FragmentActivity, tag: String?, isRealMode: Boolean)

    fun showLaunchGameConfirmationMessage(activity: FragmentActivity, extras: Bundle?)

    fun isDialogShown(activity: FragmentActivity, tag: String): Boolean

    suspend fun showScopeDialogIfRequired(activity: FragmentActivity, fragmentScope: FragmentScope?)

    fun showNickNameMessage(activity: FragmentActivity, withError: Boolean)

    fun showNickNameMessage(fragmentManager: FragmentManager, withError: Boolean)

    fun showLastLoginDialog(activity: FragmentActivity, userName: String, loginDate: String)

    fun showLastLoginDialog(activity: FragmentManager, userName: String, formattedLoginDate: String)

    fun showEnablePermissionsDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, positiveButtonTitle: String)

    fun showGDPR(activity: FragmentActivity)

    fun showLogoutDialog(activity: FragmentActivity, tag: String?)

    /** The player's virtual card, or that it can't be had when [virtualCard] is null. */
    fun showVirtualCardDialog(activity: FragmentActivity, virtualCard: String?)

    fun showBrokenGameDialog(activity: FragmentManager, games: List<String>, force: Boolean, dismissAction: (() -> Unit)?)

    fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?)

    fun hideDialog(activity: FragmentActivity, tag: String)

    fun showPasMessageDialog(activity: FragmentManager, message: String)

    fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean, skipIfDuplicate: Boolean)

    fun showMessageInLobby(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean, skipIfDuplicateTag: Boolean)

    fun onLobbyResume(activity: FragmentActivity)

    fun hideDialog(fragmentManager: FragmentManager, tag: String)

    fun showAfterLoginMessage(fragmentManager: FragmentManager)

    fun interface OnCloseListener {
        fun onClose()
    }

    /** The player's choice in the time-limit dialog. */
    interface TimeLimitDialogListener {
        fun goToLobby()

        fun extend(minutes: Int)
    }
}
