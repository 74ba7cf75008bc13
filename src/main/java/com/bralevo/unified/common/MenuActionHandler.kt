package com.bralevo.unified.common

import android.os.Bundle
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo

/**
 * What the lobby's menu items, header and pages ask the screen that hosts them to open: the
 * lobby's screens, pages, login and games. BaseActivity does each in its own fragment container.
 */
interface MenuActionHandler : IMenuActionHandler, LockBackButtonInterface {

    fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?)

    fun openHome(addToBackStack: Boolean = false, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun openMyGames(addToBackStack: Boolean, withBack: Boolean, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun showBingoLobby(addToBackStack: Boolean = false, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun openKambiSportsWrapper(addToBackStack: Boolean = false, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun openPromotion(
        menuItemStyle: MenuItemWrapperStyle,
        addToBackStack: Boolean = false,
        backStackName: String? = null,
        showTransitionAnimation: Boolean = true
    )

    fun showExternalPage(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, withBack: Boolean, showTransitionAnimation: Boolean = true)

    fun showGameManagementScreen(withBack: Boolean, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun showMoreAppsScreen()

    fun showAboutScreen()

    fun showShareDialog()

    fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?)

    fun showMyAccount(
        menuItemStyle: MenuItemWrapperStyle? = null,
        selectBottomNavigationItem: Boolean = true,
        backStackName: String? = null,
        showTransitionAnimation: Boolean = true
    )

    fun showMyAccountFromHeader()

    fun showLogin(
        loginAction: AfterLoginAction,
        selectBottomNavigationItem: Boolean = true,
        backStackName: String? = null,
        showTransitionAnimation: Boolean = true
    )

    fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?)

    fun showSearch()

    fun openImsPage(urlType: UrlType, title: String?)

    fun handleWebViewScheme(url: String)

    fun launchApp(checkMaintenancePage: Boolean)

    fun navigateToForceUpdateScreen()

    fun runGameWithParams(gameParams: LaunchGameParams)

    fun runGameWithLastLaunchGameParams(skipBrokenGameCheck: Boolean?)
}
