package com.bralevo.unified.login

import android.os.Bundle
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.externalpage.RegistrationCompletedHandler
import com.bralevo.unified.header.HeaderContract

/**
 * The login screens: the form or page the user logs in on (View), the login's progress (Presenter),
 * what the screen was opened for (Model) and the host that moves on once it is done (Navigator).
 */
interface BaseLoginContract {

    interface View {
        fun setProgressIndicator(visible: Boolean)
        fun showError(message: String)
        fun showTermsAndConditions(url: String)
        fun showGamStopSelfExcludedDialog(message: String)
        fun showNameVerificationFailDialog()
        fun clearPassword()
        fun scrollContentUp()
        fun updateUserBalance(balance: String, currency: String?)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onLoginProcessed(loginEvent: LoginEvent)
        fun registrationButtonClicked()
        fun forgotPasswordButtonClicked(userName: String)
        fun closeLogin()
        fun lockBackButton(isLocked: Boolean)
        fun subscribeToLoginEvents()
        fun acceptTermsAndConditions(accept: Boolean)
        fun doLogin(userName: String, password: String, customTokens: Map<String, String>)
        fun doLoginByExternalToken(userName: String, externalToken: String, customTokens: Map<String, String>)
        fun doLoginByTempToken(userName: String, tempToken: String, customTokens: Map<String, String>)
        fun doLoginByCookies(userName: String, customTokens: Map<String, String>)

        /** The error alert's OK: nothing more by default. */
        fun onErrorButtonOkClicked() {}
    }

    interface Model {
        fun getGame(): GameInfo?
        fun getAction(): ActionType?
        fun getMenuItemStyle(): MenuItemWrapperStyle?
        fun stayOnPageAfterLogin(): Boolean
    }

    interface Navigator : RegistrationCompletedHandler.Navigator {
        fun showRegistration(gameInfo: GameInfo?)
        fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?)
        fun showChangePasswordScreen(gameInfo: GameInfo?)
        fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?)
        fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean)
        fun showLogin(selectBottomNavigationItem: Boolean)
        fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean)
        fun onFingerprintError()
        fun lockBackButton(isLocked: Boolean)
        fun navigateToForceUpdateScreen()
        fun navigateToRedirectUrl(url: String)
        fun handleWebViewScheme(url: String)
        fun runGame(params: LaunchGameParams)
        fun showDeposit()
        fun showMenu()
        fun showSearch(searchText: String?)
        fun showBonusMessages()
        fun showMyAccountNavigationStrategy(s: String?)
        fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle)
        fun fireMenuAction(menuItemId: String)
        fun startMainScreen()
        fun goToMainScreen()
        fun closeLoginScreen(skipReturnToMainScreen: Boolean = true)
        fun closeForgotPasswordScreen()
        fun closeChangePasswordScreen()
        fun closeCurrentScreen()
        fun enqueueClosingCurrentScreen()
    }

    /** The host of a login screen shown inside the lobby (the main screen's login tab). */
    interface BaseLoginContainer : Navigator

    /** A host that opens the menu items a login screen's exit action names. */
    interface MenuActionHandler {
        fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?)
    }
}
