/*
 * Builds and shows the lobby's dialog fragments and finds or removes them again by fragment tag,
 * as the implementation of CommonDialogs. Most alerts are built with Alert.builder() from a
 * request id, I18N texts and fixed button ids, then shown on a FragmentManager either directly or
 * through showAlert. Other flows hand off to dedicated dialog classes such as BrokenGameDialog,
 * VelveTecDialog or NicknameMessageDialog. The only mutable shared state is showInLobbyQueue:
 * showMessageInLobby fills it when the caller is not a LobbyActivity, and queued messages appear
 * only once onLobbyResume is called. BuilderImpl collects plain settings and passes them to
 * showDialog, which turns them into an Alert.Builder through createAlertBuilder.
 */
package com.bralevo.unified.dialogs

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.middle.features.phoneverification.PhoneVerificationHelper
import com.bralevo.middle.ums.message.data.AgeVerificationStatus
import com.bralevo.unified.LobbyActivity
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.DialogType
import com.bralevo.unified.commons.dialogs.PopupContainerProvider
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.dialogs.ageverification.AgeVerificationDialog
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport
import com.bralevo.unified.dialogs.brokengame.BrokenGameDialog
import com.bralevo.unified.dialogs.velvetec.VelveTecDialog
import com.bralevo.unified.dialogs.nickname.NicknameMessageDialog
import com.bralevo.unified.dialogs.phoneverification.PhoneVerificationProgressDialog
import com.bralevo.unified.dialogs.popupmessages.EngagementDialogSupport
import com.bralevo.unified.dialogs.scope.ScopeDialogFragment
import com.bralevo.unified.dialogs.slovakia.SlovakianRegulationDialog
import com.bralevo.unified.dialogs.toaster.dialog.ToasterMessageDialog
import com.bralevo.unified.game.download.GameDownloadErrorHelper
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.extentions.ImageHandlerContainer
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Instances hold no state except the lobby queue, so messages queued on one instance are shown
 * only by that same instance's onLobbyResume.
 */
class CommonDialogsImpl : CommonDialogs {

    /**
     * Stores dialogs which have to be shown when onLobbyResume() is called
     */
    private val showInLobbyQueue: Queue<DialogData> = LinkedList()

    /**
     * dialogId is the fragment tag that showPopupMessage used to show the dialog. If no fragment
     * has that tag, nothing happens. commitAllowingStateLoss lets the removal run even after the
     * activity saved its state, but then the removal may be lost if that state is restored.
     */
    override fun closePopupMessage(activity: FragmentActivity, dialogId: String) {
        activity.supportFragmentManager
            .findFragmentByTag(dialogId)
            ?.let { fragment ->
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
    }

    /**
     * The toaster is added as a plain fragment rather than shown as a dialog, so it is removed
     * with a fragment transaction instead of a dismiss call. If no fragment has the toaster tag,
     * nothing happens.
     */
    override fun closeToasterMessageDialog(activity: FragmentActivity) {
        activity.supportFragmentManager.findFragmentByTag(TOASTER_FRAGMENT_TAG)?.let {
            activity.supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Every call returns a fresh builder with default values, so settings from one dialog never
     * carry over to the next.
     */
    override fun builder(): CommonDialogs.Builder {
        return BuilderImpl()
    }

    override fun interruptProgressDialog() {
        // Only the VelveTec dialog is closed here. Other progress dialogs are untouched.
        VelveTecDialog.close()
    }

    /**
     * Shows a URL-backed alert under a fixed tag with request id 71 and an OK button. The web view
     * height comes from a dimension resource, and dismissAction is handed to the alert's show
     * call.
     */
    override fun showAfterLoginWebDialog(url: String?, fragmentManager: FragmentManager, context: Context, dismissAction: (() -> Unit)?) {
        Alert.builder()
            .contentUrl(url)
            .requestId(71)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
            .webViewContentHeight(R.dimen.after_login_web_view_content_height)
            .show(fragmentManager, "AFTER_LOGIN_WEB_DIALOG_TAG", dismissAction)
    }

    override fun showGameDownloadErrorDialog(activity: FragmentActivity, throwable: Throwable) {
        // A dialog is created only if none with this tag exists yet, so repeated download failures
        // show one dialog. The throwable of a later call is dropped while the first dialog is
        // still present.
        if (activity.supportFragmentManager.findFragmentByTag("FM_GAME_DOWNLOAD_ERROR_DIALOG") == null) {
            GameDownloadErrorHelper.createDialogFragment(GameDownloadErrorHelper.REQUEST_ID, throwable).apply {
                show(activity.supportFragmentManager, "FM_GAME_DOWNLOAD_ERROR_DIALOG")
            }
        }
    }

    // 107 and 108 are the positive and negative button ids
    private fun createAlertBuilder(message: String?, isHtml: Boolean, requestId: Int, positiveButtonTitle: String?, negativeButtonTitle: String?, extras: Bundle?): Alert.Builder {

        // Builds an alert from plain values for BuilderImpl. The request id is always set, while
        // the message, buttons and extras depend on the arguments.
        val alertBuilder = Alert.builder()
            .requestId(requestId)

        // With isHtml the text goes in as content data; otherwise it is set as a plain message.
        // Exactly one of the two is used.
        if (isHtml) {
            alertBuilder.contentData(message)
        } else {
            alertBuilder.message(message)
        }

        // A button is added only when its title is non-null. A builder with both titles null
        // therefore gives an alert with no buttons from this method.
        if (positiveButtonTitle != null) {
            alertBuilder.positiveButton(positiveButtonTitle)
            alertBuilder.positiveButtonId(107)
        }
        if (negativeButtonTitle != null) {
            alertBuilder.negativeButton(negativeButtonTitle)
            alertBuilder.negativeButtonId(108)
        }

        // Null extras are skipped here rather than passed to the Alert builder.
        if (extras != null) {
            alertBuilder.extras(extras)
        }

        return alertBuilder
    }

    /**
     * Called from BuilderImpl.show. A null tag still shows the dialog, but it cannot be found
     * later with findFragmentByTag.
     */
    private fun showDialog(fragmentManager: FragmentManager, message: String?, isHtml: Boolean, requestId: Int, tag: String?, positiveButtonTitle: String?, negativeButtonTitle: String?, extras: Bundle?) {
        createAlertBuilder(message, isHtml, requestId, positiveButtonTitle, negativeButtonTitle, extras)
            .show(fragmentManager, tag)
    }

    /**
     * All three flags go unchanged to the dialog's factory, and the dialog is shown under
     * SLOVAKIAN_REGULATION_DIALOG_TAG.
     */
    override fun showSlovakianRegulationPopup(fragmentManager: FragmentManager, continueButtonEnabledImmediately: Boolean, showLoadingIndicator: Boolean, isCancelable: Boolean) {
        SlovakianRegulationDialog.getInstance(continueButtonEnabledImmediately, showLoadingIndicator,isCancelable)
            .show(fragmentManager, SLOVAKIAN_REGULATION_DIALOG_TAG)
    }

    override fun showPopupMessage(activity: FragmentActivity,
                                  message: String,
                                  dialogId: String,
                                  onCloseListener: CommonDialogs.OnCloseListener) {

        // The raw message string is stored under DIALOG_INFO_JSON for EngagementDialogSupport to
        // read from its arguments.
        val bundle = Bundle()
        bundle.putString(DIALOG_INFO_JSON, message)

        val popupDialog = EngagementDialogSupport()
        popupDialog.arguments = bundle
        popupDialog.show(activity.supportFragmentManager, dialogId)
        // The listener is a plain property set after show(). DialogFragment.show only schedules
        // the transaction, so the property is set before that transaction runs.
        popupDialog.onCloseListener = onCloseListener
    }

    override fun showToasterMessageDialog(activity: FragmentActivity, messages: List<String>) {
        // An empty list returns before any lifecycle check or fragment lookup.
        if(messages.isEmpty()) return
        // Checked before any transaction because the plain commit() used below fails once the
        // activity has saved its state. Below RESUMED the call is logged and dropped.
        if(!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Logger.e("ToasterMessageDialog", "Cannot show dialog when activity is not RESUMED")
            return
        }

        // putStringArrayList needs an ArrayList, so the list is copied into one. The fragment
        // reads the copy, not the caller's list.
        val bundle = Bundle().apply { putStringArrayList(DIALOG_INFO_JSON, ArrayList(messages))}
        // A safe cast: for an activity that does not provide a popup container this becomes null,
        // and the method ends without showing anything.
        val containerProvider: PopupContainerProvider? = (activity as? PopupContainerProvider?)

        if(containerProvider != null){
            // The first call adds a new toaster with all messages in its arguments. Later calls,
            // while it is still present, feed messages to the existing instance instead of
            // stacking a second fragment.
            if(containerProvider.provideFragmentManager().findFragmentByTag(TOASTER_FRAGMENT_TAG) == null) {
                val dialog = ToasterMessageDialog().apply { arguments = bundle }
                containerProvider.provideFragmentManager()
                    .beginTransaction()
                    .add(containerProvider.popupFragmentContainerId, dialog, TOASTER_FRAGMENT_TAG)
                    .commit()
            } else {
                // For messages ["a", "b"] and an existing toaster, this calls showToaster("a") and
                // then showToaster("b"), in list order.
                for(message in messages.indices){
                    // The fragment is looked up again on each pass. If the tagged fragment is
                    // gone, the safe call skips that message.
                    val dialog = containerProvider.provideFragmentManager().findFragmentByTag(TOASTER_FRAGMENT_TAG) as ToasterMessageDialog?
                    dialog?.showToaster(messages[message])
                }
            }
        }
    }

    /**
     * Shown with a null tag, so it cannot be found or hidden by tag later. The caller's id becomes
     * the request id, and there are accept and decline buttons.
     */
    override fun showTermsAndConditionsDialog(url: String?, manager: FragmentManager, id: Int) {
        Alert.builder()
            .requestId(id)
            .title(I18N["LOBBY_TEXT_TERMS_AND_CONDITIONS"])
            .contentUrl(url)
            .positiveButton(I18N["LOBBY_POPUP_ACCEPT"])
            .negativeButton(I18N["LOBBY_POPUP_DECLINE"])
            .show(manager, null)
    }

    override fun showTimeLimitDialog(
        fragmentManager: FragmentManager,
        message: String,
        times: List<String>,
        displayType: DialogType,
        showExtendButton: Boolean,
        listener: CommonDialogs.TimeLimitDialogListener
    ) {
        // Passes every argument unchanged to TimeLimitDialog.show.
        TimeLimitDialog.show(fragmentManager, message, times, displayType, showExtendButton, listener)
    }

    override suspend fun showDepositAcknowledgmentMessage(activity: FragmentActivity) {
        // Suspends for as long as DepositAcknowledgmentDialog.show suspends, on the activity's
        // support FragmentManager.
        DepositAcknowledgmentDialog.show(activity.supportFragmentManager)
    }

    /**
     * The "don't show again" checkbox starts unchecked. Request id 6 uses the shared yes and no
     * button ids 107 and 108.
     */
    override fun showGameExitDialog(activity: FragmentActivity, tag: String) {
        val alertBuilder = Alert.builder()
            .requestId(6)
            .message(I18N["LOBBY_GAME_GAME_EXIT_CONFIRMINATION_MESSAGE"])
            .checkbox(I18N["LOBBY_GAME_GAME_EXIT_CONFIRMATION_DONT_SHOW_AGAIN"], false)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_YES"])
            .negativeButtonId(108)
            .negativeButton(I18N["LOBBY_POPUP_NO"])
        showAlert(activity, tag, alertBuilder)
    }

    override fun showShareDialog(activity: FragmentActivity, imageName: String) {
        // Only the positive button gets an explicit id; the cancel button is left at the Alert
        // builder's default. The icon URL is null when ImageHandlerContainer.instance is null.
        Alert.builder()
            .requestId(50)
            .alertIcon(ImageHandlerContainer.instance?.resolveImageUrl(activity, imageName))
            .alertIconGravity(Gravity.CENTER_HORIZONTAL)
            .message(I18N["SHARE_DIALOG_MESSAGE"])
            .title(I18N["SHARE_DIALOG_TITTLE"])
            .positiveButton(I18N["LOBBY_POPUP_SHARE"])
            .positiveButtonId(107)
            .negativeButton(I18N["LOBBY_POPUP_CANCEL"])
            .show(activity.supportFragmentManager, FM_SHARE)
    }

    /**
     * As in showShareDialog, only the positive button gets id 107. The dialog uses the fixed tag
     * "rateMyAppDialogTag".
     */
    override fun showRateMyAppDialog(fragmentManager: FragmentManager) {
        Alert.builder()
            .title(I18N["LOBBY_RATE_US_POPUP_TITLE_APP_NAME_PLACEHOLDER"])
            .requestId(57)
            .message(I18N["LOBBY_RATE_US_POPUP_TEXT"])
            .messageGravity(Gravity.CENTER)
            .negativeButton(I18N["LOBBY_RATE_US_POPUP_CANCEL"])
            .positiveButton(I18N["LOBBY_RATE_US_POPUP_OK"])
            .positiveButtonId(107)
            .show(fragmentManager, "rateMyAppDialogTag")
    }

    override suspend fun showAgeVerificationStatusDialog(fragmentManager: FragmentManager, status: AgeVerificationStatus, showLoginAfterLogoutSubject: MutableSharedFlow<Boolean>?) {
        // Suspends while AgeVerificationDialog.show runs; the optional flow is passed through
        // unchanged.
        AgeVerificationDialog.show(fragmentManager, status, showLoginAfterLogoutSubject)
    }

    override fun showUserPolicyDialog(activity: FragmentActivity) {
        // A single-button alert with request id 69 under the fixed tag "userPolicyDialogTag".
        Alert.builder()
            .requestId(69)
            .message(I18N["LOBBY_USER_POLICY_DIALOG_MESSAGE"])
            .messageGravity(Gravity.CENTER)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .show(activity.supportFragmentManager, "userPolicyDialogTag")
    }

    override fun showConfirmAgeDialog(activity: FragmentActivity) {

        // This uses the same tag, "ageVerificationDialogTag", as showAgeVerificationDialog. A tag
        // lookup or hideDialog therefore cannot tell the two dialogs apart.
        val alertBuilder = Alert.builder()
            .title(I18N["LOBBY_AGE_VERIFICATION_IN_DEMO_HEADER"])
            .requestId(68)
            .message(I18N["LOBBY_AGE_VERIFICATION_IN_DEMO_MESSAGE"])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_AGE_VERIFICATION_IN_DEMO_CONFIRMATION"])
            .negativeButtonId(108)
            .negativeButton(I18N["LOBBY_AGE_VERIFICATION_IN_DEMO_DECLINE"])
        showAlert(activity, "ageVerificationDialogTag", alertBuilder)
    }

    override fun showAgeVerificationDialog(activity: FragmentActivity) {
        // A single-button alert with request id 47, shown under the tag it shares with
        // showConfirmAgeDialog.
        val alertBuilder = Alert.builder()
            .requestId(47)
            .message(I18N["LOBBY_AGE_VERIFICATION_DIALOG_MESSAGE"])
            .messageGravity(Gravity.CENTER)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_AGE_VERIFICATION_DIALOG_YES_BUTTON"])
        showAlert(activity, "ageVerificationDialogTag", alertBuilder)
    }

    override fun showAfterLoginMessage(activity: FragmentActivity) {
        // No button ids are set, unlike most alerts here. Request id 54 and the tag match the
        // FragmentManager overload further down.
        val alertBuilder = Alert.builder().requestId(54)
            .message(I18N["LOBBY_AFTER_LOGIN_MESSAGE"])
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
        showAlert(activity, "AFTER_LOGIN_DIALOG_TAG", alertBuilder)
    }

    override fun showKRisePendingDialog(activity: FragmentActivity) {
        // Both buttons are left without explicit ids. The FragmentManager overload below builds
        // the same alert.
        val alertBuilder = Alert.builder().requestId(55)
            .message(I18N["LOBBY_KRISE_PENDING_MESSAGE"])
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .negativeButton(I18N["LOBBY_BUTTON_LATER"])
        showAlert(activity, "AFTER_KRISE_PENDING_TAG", alertBuilder)
    }

    /**
     * Same content, request id and tag as the FragmentActivity overload, but shown directly on the
     * given FragmentManager.
     */
    override fun showKRisePendingDialog(activity: FragmentManager) {
        Alert.builder().requestId(55)
            .message(I18N["LOBBY_KRISE_PENDING_MESSAGE"])
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .negativeButton(I18N["LOBBY_BUTTON_LATER"])
            .show(activity, "AFTER_KRISE_PENDING_TAG")
    }

    override fun showGamesNotAvailableMessage(activity: FragmentActivity, gameNames: List<String>) {
        // Joins the names with ", " and adds no separator after the last name. For example, ["A",
        // "B", "C"] gives "A, B, C".
        val sb = StringBuilder()

        for (i in gameNames.indices) {
            sb.append(gameNames[i])
            if (i + 1 != gameNames.size) {
                sb.append(", ")
            }
        }

        // The joined names and the localized suffix are separated by one space. Two or more names
        // pick GAMES_UNAVAILABLE, and one or zero names pick GAME_UNAVAILABLE. For ["A", "B"] the
        // result is "A, B " followed by that text. An empty list gives a message that starts with
        // a space.
        val message = String.format(
            "%1\$s %2\$s",
            sb.toString(),
            I18N[if (gameNames.size > 1) "GAMES_UNAVAILABLE" else "GAME_UNAVAILABLE"]
        )

        // No request id and no button id are set on this builder.
        val alertBuilder = Alert.builder()
            .message(message)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
        showAlert(activity, "showGamesNotAvailableMessage", alertBuilder)
    }

    override fun showLoginElsewhereDialog(activity: FragmentActivity) {
        // A single OK button with id 107 and request id 60, under a fixed tag.
        val alertBuilder = Alert.builder()
            .requestId(60)
            .message(I18N["GAMEUI_SINGLE_SESSION_ERROR"])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
        showAlert(activity, "showLoginElsewhereDialog", alertBuilder)
    }

    override fun showConnectionLostDialog(activity: FragmentActivity, tag: String?) {
        // Goes through the five-argument showMessageDialog with request id 8 and no extras. That
        // path adds a single OK button.
        showMessageDialog(
            activity,
            tag,
            8,
            I18N["LOBBY_GAME_CONNECTION_LOST_MESSAGE"],
            null
        )
    }

    override fun showInsufficientBalanceDialog(activity: FragmentActivity, tag: String?, isRealMode: Boolean) {
        // The mode picks both texts. Real mode uses the insufficient-real-mode message with a
        // deposit button, and otherwise the generic message with a yes button.
        val message = I18N[if (isRealMode) "LOBBY_GAME_INSUFFICIENT_REAL_MODE_MESSAGE" else "LOBBY_GAME_INSUFFICIENT_MESSAGE"]
        val buttonText = I18N[if (isRealMode) "LOBBY_POPUP_DEPOSIT" else "LOBBY_POPUP_YES"]

        val alertBuilder = Alert.builder()
            .requestId(10)
            .message(message)
            .positiveButtonId(107)
            .positiveButton(buttonText)
            .negativeButtonId(108)
            .negativeButton(I18N["LOBBY_POPUP_NO"])
        showAlert(activity, tag, alertBuilder)
    }

    override fun showLaunchGameConfirmationMessage(activity: FragmentActivity, extras: Bundle?) {
        // The caller's extras, null included, are attached so that whoever handles request id 29
        // can read them.
        val alertBuilder = Alert.builder()
            .requestId(29)
            .message(I18N["MULTI_GAME_LAUNCH_GAME_CONFIRMATION_MESSAGE"])
            .positiveButton(I18N["LOBBY_POPUP_YES"])
            .positiveButtonId(107)
            .negativeButton(I18N["LOBBY_POPUP_NO"])
            .extras(extras)
        showAlert(activity, "showLaunchGameConfirmationMessage", alertBuilder)
    }

    override fun isDialogShown(activity: FragmentActivity, tag: String): Boolean {
        // Returns true only when the fragment under the tag is an AlertDialogFragmentSupport. A
        // missing fragment, or one of another type under the same tag, gives false.
        return activity.supportFragmentManager.findFragmentByTag(tag) is AlertDialogFragmentSupport
    }

    override suspend fun showScopeDialogIfRequired(activity: FragmentActivity, fragmentScope: FragmentScope?) {
        // Assumes the application object is a LobbyApplication; with any other type the cast
        // throws ClassCastException.
        val middleLayer = (activity.application as LobbyApplication).middleLayer
        // An explicit scope wins. Otherwise the landing page helper's scope is used, and
        // NOT_SPECIFIED is the fallback that ends the method.
        val scope = fragmentScope ?: middleLayer.landingPageHelper.fragmentScope ?: FragmentScope.NOT_SPECIFIED
        if (scope == FragmentScope.NOT_SPECIFIED)
            return

        // FragmentScopeHelper.registerScope is called for every specified scope, whether or not
        // the user is logged in. The login and licensee-setting check runs only when registerScope
        // returns true, because && short-circuits.
        if (FragmentScopeHelper.registerScope(scope) && canScopeDialogBeShown(middleLayer)) {
            ScopeDialogFragment.show(activity.supportFragmentManager, scope)
        }
    }

    /**
     * Both conditions must hold: the user is logged in, and the licensee settings enable the scope
     * dialog.
     */
    private fun canScopeDialogBeShown(middleLayer: MiddleLayer) =
        middleLayer.userService.userState.isLoggedIn &&
                middleLayer.repository.licenseeSettings.isScopeDialogEnabled()

    override suspend fun showPhoneVerificationProcess(activity: FragmentActivity): Boolean {
        // Suspends and returns whatever Boolean PhoneVerificationProgressDialog.show produces;
        // hidePhoneVerificationProcess is the matching close.
        return PhoneVerificationProgressDialog.show(activity)
    }

    override fun showNickNameMessage(activity: FragmentActivity, withError: Boolean) {
        NicknameMessageDialog.show(activity, withError)
    }

    override fun showNickNameMessage(fragmentManager: FragmentManager, withError: Boolean) {
        NicknameMessageDialog.show(fragmentManager, withError)
    }

    override fun showLastLoginDialog(activity: FragmentActivity, userName: String, loginDate: String) {
        // Fills the placeholders {0} and {1} literally. For a template "Hi {0}, last seen {1}"
        // with "ann" and "today", the message becomes "Hi ann, last seen today". Every occurrence
        // is replaced.
        val dialogText = I18N["LOBBY_LAST_LOGIN_POPUP_MESSAGE"]
            .replace("{0}", userName)
            .replace("{1}", loginDate)

        val alertBuilder = Alert.builder()
            .title(I18N["LOBBY_LAST_LOGIN_POPUP_TITLE"])
            .requestId(42)
            .message(dialogText)
            .messageGravity(Gravity.LEFT)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_CONTINUE"])
        showAlert(activity, "lastLoginDialogTag", alertBuilder)
    }

    override fun showLastLoginDialog(activity: FragmentManager, userName: String, formattedLoginDate: String) {
        // Same text as the FragmentActivity overload. Passing false for ignoreCase matches the
        // default, so the two produce identical messages.
        val dialogText = I18N["LOBBY_LAST_LOGIN_POPUP_MESSAGE"].replace("{0}", userName, false).replace("{1}", formattedLoginDate)

        Alert.builder()
            .title(I18N["LOBBY_LAST_LOGIN_POPUP_TITLE"])
            .requestId(42)
            .message(dialogText)
            .messageGravity(Gravity.LEFT)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_CONTINUE"])
            .show(activity, "lastLoginDialogTag")
    }

    /**
     * The caller supplies the request id, the message and the positive title. Only the cancel text
     * comes from I18N.
     */
    override fun showEnablePermissionsDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, positiveButtonTitle: String) {

        val alertBuilder = Alert.builder()
            .requestId(requestId)
            .message(message)
            .positiveButtonId(107)
            .positiveButton(positiveButtonTitle)
            .negativeButtonId(108)
            .negativeButton(I18N["LOBBY_POPUP_CANCEL"])
        showAlert(activity, tag, alertBuilder)
    }

    // 105 and 106 are the accept and decline button ids
    override fun showBonusMessageAcceptableDialog(activity: FragmentActivity, tag: String, message: String, extras: Bundle) {
        // Request id 12 carries the caller's extras, so the handler for the accept and decline ids
        // can read them.
        val alertBuilder = Alert.builder()
            .requestId(12)
            .message(message)
            .extras(extras)
            .positiveButtonId(105)
            .positiveButton(I18N["LOBBY_POPUP_ACCEPT"])
            .negativeButtonId(106)
            .negativeButton(I18N["LOBBY_POPUP_DECLINE"])
        showAlert(activity, tag, alertBuilder)
    }

    override fun showGDPR(activity: FragmentActivity) {
        // Request id 52 with a single accept button, shown under GDPR_DIALOG_TAG so it can be
        // found by tag.
        Alert.builder()
            .requestId(52)
            .title(I18N["LOBBY_TEXT_GDPR"])
            .message(I18N["LOBBY_POPUP_GDPR_TEXT"])
            .messageGravity(Gravity.NO_GRAVITY)
            .positiveButton(I18N["LOBBY_POPUP_ACCEPT"])
            .show(activity.supportFragmentManager, GDPR_DIALOG_TAG)
    }

    override fun showPhoneVerificationError(activity: FragmentActivity, message: String) {
        val alertBuilder = Alert.builder()
            .requestId(64)
            .message(message)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
        // The tag is the simple name of PhoneVerificationHelper. hideDialog with that class name
        // can close this alert.
        showAlert(activity, PhoneVerificationHelper::class.simpleName, alertBuilder)
    }

    override fun showLogoutDialog(activity: FragmentActivity, tag: String?) {
        // Request id 7 with a logout button (id 107) and a no button (id 108).
        val alertBuilder = Alert.builder()
            .requestId(7)
            .message(I18N["LOBBY_GAME_GAME_LOGOUT_CONFIRMATION_MESSAGE"])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_MENU_LOGOUT"])
            .negativeButtonId(108)
            .negativeButton(I18N["LOBBY_POPUP_NO"])
        showAlert(activity, tag, alertBuilder)
    }

    override fun showVirtualCardDialog(activity: FragmentActivity, virtualCard: String?) {
        // A null card number shows the localized "unavailable" text instead of an empty message.
        val alertBuilder = Alert.builder()
            .title(I18N["LOBBY_VIRTUAL_CARD_TITLE"])
            .message(virtualCard ?: I18N["LOBBY_VIRTUAL_CARD_UNAVAILABLE"])
            .messageGravity(Gravity.CENTER)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
        showAlert(activity, "virtualCardDialogTag", alertBuilder)
    }

    override fun showLocationProgressDialog(errors: String, supportFragmentManager: FragmentManager) {
        // While a DialogFragment already sits under this tag, the call is ignored, and the new
        // errors string does not reach the visible dialog.
        val fragment = supportFragmentManager.findFragmentByTag("VelveTecDialog")
        if (fragment !is DialogFragment) {
            VelveTecDialog.getDialog(errors).show(supportFragmentManager, "VelveTecDialog")
        }
    }

    override fun showVelvetecError(message: String, activity: FragmentActivity) {
        // A non-empty message opens the geolocation dialog on its failure panel.
        showLocationProgressDialog(message, activity.supportFragmentManager)
    }

    override fun showBrokenGameDialog(activity: FragmentActivity, games: List<String>, isForce: Boolean, switchingFromFunToReal: Boolean) {
        // Passes a null callback, so no dismiss action is attached on this path.
        BrokenGameDialog.show(activity.supportFragmentManager, games, isForce, switchingFromFunToReal, null)
    }

    override fun showBrokenGameDialog(activity: FragmentManager, games: List<String>, force: Boolean, dismissAction: (() -> Unit)?) {
        // Uses the named callback argument. BrokenGameDialog.show does not receive the fun-to-real
        // flag here, unlike the FragmentActivity overload.
        BrokenGameDialog.show(activity, games, force, callback = dismissAction)
    }

    override fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?) {
        // Delegates with withNegative set to false, so only the OK button is shown.
        showMessageDialog(activity, tag, requestId, message, extras, false)
    }

    override fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean) {
        // Every message dialog gets an OK button with id 107. A cancel button with id 108 is added
        // only when withNegative is true.
        Alert.builder()
            .requestId(requestId)
            .message(message)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
            .also { alertBuilder ->
                withNegative.takeIf { it == true }?.also {
                    alertBuilder.negativeButtonId(108)
                        .negativeButton(I18N["LOBBY_POPUP_CANCEL"])
                }
            }
            .extras(extras)
            .let { showAlert(activity, tag, it) }

    }

    /**
     * Shows on the activity's support FragmentManager. Most FragmentActivity overloads in this
     * class end here.
     */
    private fun showAlert(activity: FragmentActivity, tag: String?, alertBuilder: Alert.Builder) {
        alertBuilder.show(activity.supportFragmentManager, tag)
    }

    override fun hideDialog(activity: FragmentActivity, tag: String) {
        // Uses the activity's support FragmentManager; dialogs added to another manager are not
        // found.
        hideDialog(activity.supportFragmentManager, tag)
    }

    /**
     * Request id 63 with a single OK button, under the fixed tag "pasMessageDialog".
     */
    override fun showPasMessageDialog(activity: FragmentManager, message: String) {
        Alert.builder()
            .requestId(63)
            .message(message)
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .show(activity, "pasMessageDialog")
    }

    override fun hidePhoneVerificationProcess(activity: FragmentActivity) {
        // Closes what showPhoneVerificationProcess opened for the same activity.
        PhoneVerificationProgressDialog.hide(activity)
    }

    override fun showMessageDialog(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean, skipIfDuplicate: Boolean) {
        // With skipIfDuplicate, any fragment already under the tag blocks the new dialog, even one
        // that is not an alert.
        if (skipIfDuplicate && activity.supportFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        showMessageDialog(activity, tag, requestId, message, extras, withNegative)
    }

    override fun showMessageInLobby(activity: FragmentActivity, tag: String?, requestId: Int, message: String, extras: Bundle?, withNegative: Boolean, skipIfDuplicateTag: Boolean) {
        // Only a LobbyActivity shows the message at once; any other activity defers it to the
        // queue. The extras Bundle is stored as given.
        if (activity is LobbyActivity) {
            showMessageDialog(activity, tag, requestId, message, extras, withNegative, skipIfDuplicateTag)
        } else {
            // Entries wait here until onLobbyResume runs.
            showInLobbyQueue.add(
                DialogData(
                    tag = tag,
                    requestId = requestId,
                    message = message,
                    extras = extras,
                    withNegative = withNegative,
                    skipIfDuplicateTag = skipIfDuplicateTag
                )
            )
        }
    }

    override fun onLobbyResume(activity: FragmentActivity) {
        // Each entry goes through the seven-argument showMessageDialog, so a stored skip flag is
        // checked against the activity passed in here. That activity is not checked to be a
        // LobbyActivity.
        showInLobbyQueue.forEach {
            showMessageDialog(
                activity = activity,
                tag = it.tag,
                requestId = it.requestId,
                message = it.message,
                extras = it.extras,
                withNegative = it.withNegative,
                skipIfDuplicate = it.skipIfDuplicateTag
            )
        }
        // Cleared only after every entry has been shown, so a queued message is shown once and
        // then dropped.
        showInLobbyQueue.clear()
    }

    override fun showUserVerificationDialog(activity: FragmentActivity) {
        // No request id is set; the single OK button has id 107.
        val alertBuilder = Alert.builder()
            .message(I18N["LOBBY_POPUP_BUSINESS_PHASE"])
            .positiveButtonId(107)
            .positiveButton(I18N["LOBBY_POPUP_OK"])
        showAlert(activity, "userVerificationDialogTag", alertBuilder)
    }

    override fun hideDialog(fragmentManager: FragmentManager, tag: String) {
        // A missing fragment is ignored. dismissAllowingStateLoss lets the dismiss run even after
        // the state has been saved.
        fragmentManager.findFragmentByTag(tag)?.let {
            // Fragments under the tag that are not DialogFragments, such as the toaster, stay in
            // place here.
            if (it is DialogFragment) {
                it.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Same alert as the FragmentActivity overload, but shown directly on the given manager.
     */
    override fun showAfterLoginMessage(fragmentManager: FragmentManager) {
        Alert.builder().requestId(54)
            .message(I18N["LOBBY_AFTER_LOGIN_MESSAGE"])
            .positiveButton(I18N["LOBBY_BUTTON_OK"])
            .show(fragmentManager, "AFTER_LOGIN_DIALOG_TAG")
    }

    /**
     * An inner class, so show can call the outer class's private showDialog. The setters only
     * store values, so nothing is built until show.
     */
    private inner class BuilderImpl : CommonDialogs.Builder {

        private var message: String? = null
        private var positiveButtonTitle: String? = null
        private var negativeButtonTitle: String? = null
        private var extras: Bundle? = null
        /**
         * Defaults: request id 0, null tag, plain text and no buttons, unless the setters change
         * them.
         */
        private var requestId: Int = 0
        private var tag: String? = null
        private var isHtml: Boolean = false

        override fun html(isHtml: Boolean): CommonDialogs.Builder {
            this.isHtml = isHtml
            return this
        }

        override fun message(message: String?): CommonDialogs.Builder {
            this.message = message
            return this
        }

        override fun positiveButton(positiveButtonTitle: String?): CommonDialogs.Builder {
            this.positiveButtonTitle = positiveButtonTitle
            return this
        }

        override fun negativeButton(negativeButton: String?): CommonDialogs.Builder {
            this.negativeButtonTitle = negativeButton
            return this
        }

        override fun extras(extras: Bundle?): CommonDialogs.Builder {
            this.extras = extras
            return this
        }

        override fun requestId(requestId: Int): CommonDialogs.Builder {
            this.requestId = requestId
            return this
        }

        override fun tag(tag: String?): CommonDialogs.Builder {
            this.tag = tag
            return this
        }

        /**
         * Reads the fields at call time, so calling show twice shows two alerts with the same
         * settings.
         */
        override fun show(activity: FragmentActivity) {
            activity.supportFragmentManager.also { fragmentManager ->
                showDialog(fragmentManager, message, isHtml, requestId, tag, positiveButtonTitle, negativeButtonTitle, extras)
            }
        }
    }

    /**
     * These constants are public, so other code can use the same tags and bundle key to find or
     * fill these dialogs.
     */
    companion object {
        /**
         * Bundle key for dialog content JSON
         */
        const val DIALOG_INFO_JSON = "DIALOG_INFO_JSON"

        const val GDPR_DIALOG_TAG = "GDPR_DIALOG_TAG"
        const val FM_SHARE = "DialogShare"
        const val SLOVAKIAN_REGULATION_DIALOG_TAG = "SLOVAKIAN_REGULATION_DIALOG_TAG"
        /**
         * Both showToasterMessageDialog and closeToasterMessageDialog look up the toaster under
         * this tag.
         */
        const val TOASTER_FRAGMENT_TAG = "taster_fragment"
    }

    /**
     * Holds the arguments of one deferred showMessageInLobby call, which onLobbyResume passes back
     * to showMessageDialog unchanged.
     */
    private class DialogData(val tag: String?, val requestId: Int, val message: String, val extras: Bundle?, val withNegative: Boolean, val skipIfDuplicateTag: Boolean)
}
