package com.bralevo.unified.login

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.ContentOrientationController
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.loginpopups.LoginPopupsManager

/**
 * A login screen: what it was opened for (the game, the menu item and its action, the analytics
 * parameters, as its [Builder] set them), the pop-ups after login, the terms and the dialogs of a
 * refused login. The host is its navigator.
 */
abstract class BaseLoginFragment<P : BaseLoginContract.Presenter, C> :
    HeaderFragment<P, BaseLoginContract.Navigator>(),
    BaseLoginContract.View,
    ContentOrientationController,
    AlertButtonListener {

    override val action: ActionType?
        get() = arguments?.getString(ACTION)?.let { name -> ActionType.values().firstOrNull { it.name == name } }

    override val screenName: String
        get() = "login"

    val selectBottomNavigationItem: Boolean
        get() = arguments?.getBoolean(SELECT_BOTTOM_NAVIGATION_ITEM) ?: false

    var fingerprintHelper: FingerprintHelper? = null

    lateinit var loginPopupsManager: LoginPopupsManager

    abstract fun createPresenter(
        savedInstanceState: Bundle?,
        gameInfo: GameInfo?,
        menuItemStyle: MenuItemWrapperStyle?,
        analyticsParams: Map<String, String>?,
        fingerprintModel: FingerprintHelper.Model,
        loginPopupsManager: LoginPopupsManager
    ): P

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun createPresenter(savedInstanceState: Bundle?): P {
        val args = requireArguments()
        val viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        loginPopupsManager = viewModel.getLoginPopupsManager(childFragmentManager, fingerprintHelper, savedInstanceState)
        val menuItemStyle = args.getString(MENU_ITEM_ID)?.let { middle.repository.menuConfig.lobbyMenuStyle?.getMenuItemStyleById(it) }
        return createPresenter(
            savedInstanceState,
            args.getParcelable(GAME_INFO),
            menuItemStyle,
            args.getSerializable(ANALYTICS_PARAMS) as? Map<String, String>,
            viewModel.fingerprintModel,
            loginPopupsManager
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        loginPopupsManager.onSaveInstanceState(outState)
    }

    /** Subclasses show the progress; the base keeps the host's back press locked while it shows. */
    override fun setProgressIndicator(visible: Boolean) {
        presenter?.lockBackButton(visible)
    }

    override fun showTermsAndConditions(url: String) {
        middle.lobby.commonDialogs.showTermsAndConditionsDialog(url, childFragmentManager, ALERT_ID_TERMS)
    }

    override fun showGamStopSelfExcludedDialog(message: String) = showAlert(message)

    override fun showNameVerificationFailDialog() = showAlert(I18N.get("LOBBY_NAME_VERIFICATION_FAILED"))

    /** The balance is the header's, which follows the user's state itself. */
    override fun updateUserBalance(balance: String, currency: String?) {
        userStateView?.updateUserState(middle.userService.userState)
    }

    override fun setContentOrientation(orientationType: ContentOrientationController.OrientationType) {
        requireActivity().requestedOrientation = orientationType.activityOrientation
    }

    fun runOnUiThread(action: Runnable) {
        requireActivity().runOnUiThread(action)
    }

    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        if (requestId == ALERT_ID_TERMS) {
            presenter?.acceptTermsAndConditions(buttonType == BUTTON_ACCEPT)
        }
        loginPopupsManager.onAlertButtonClicked(requestId)
    }

    private fun showAlert(message: String) {
        Alert.builder()
            .message(message)
            .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            .show(childFragmentManager, null)
    }

    /** Builds a login screen with what it is opened for as arguments. */
    abstract class Builder<T : BaseLoginFragment<*, *>> : HeaderFragment.Builder<T>() {
        private var gameInfo: GameInfo? = null
        private var action: ActionType? = null
        private var menuItemId: String? = null
        private var analyticsParams: HashMap<String, String>? = null
        private var startMainScreen = false
        private var selectBottomNavigationItem = false

        fun withGameInfo(gameInfo: GameInfo?) = apply { this.gameInfo = gameInfo }

        fun withAction(action: ActionType?) = apply { this.action = action }

        fun withMenuItemId(menuItemId: String?) = apply { this.menuItemId = menuItemId }

        fun withAnalyticsParams(params: Map<String, String>?) = apply { analyticsParams = params?.let { HashMap(it) } }

        fun selectBottomNavigationItem(select: Boolean) = apply { selectBottomNavigationItem = select }

        /** After login the lobby's main screen opens, rather than going back. */
        fun startMainScreen() = apply {
            startMainScreen = true
            action = ActionType.Home
        }

        override fun setupArgs(args: Bundle) {
            super.setupArgs(args)
            args.putParcelable(GAME_INFO, gameInfo)
            args.putString(ACTION, action?.name)
            args.putString(MENU_ITEM_ID, menuItemId)
            args.putSerializable(ANALYTICS_PARAMS, analyticsParams)
            args.putBoolean(START_MAIN_SCREEN, startMainScreen)
            args.putBoolean(SELECT_BOTTOM_NAVIGATION_ITEM, selectBottomNavigationItem)
        }
    }

    companion object {
        const val ALERT_ID_TERMS = 18
        private const val BUTTON_ACCEPT = Alert.BUTTON_TYPE_POSITIVE
        const val GAME_INFO = "login_game_info"
        const val ACTION = "login_action"
        const val MENU_ITEM_ID = "login_menu_item_id"
        const val ANALYTICS_PARAMS = "login_analytics_params"
        const val START_MAIN_SCREEN = "login_start_main_screen"
        const val SELECT_BOTTOM_NAVIGATION_ITEM = "login_select_bottom_navigation_item"
    }
}
