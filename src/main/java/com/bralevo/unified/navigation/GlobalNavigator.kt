package com.bralevo.unified.navigation

import android.os.Bundle
import android.view.View
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.features.landingpage.LandingPageState
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.menu.LobbyMenu
import java.util.ArrayList

/**
 * Everything the lobby's screens ask of the screen that hosts them: menus and bars, login, pages,
 * games and the loading view. The navigation strategies hand each call on to the host.
 */
interface GlobalNavigator {

    fun setMenu(menu: LobbyMenu?)

    fun getMenu(): LobbyMenu?

    /** Shared by the strategies that delegate here. */
    var preparedToHideLoadingView: Boolean

    fun handleBackPress()

    fun isBottomNavigationItemSelected(id: String): Boolean

    fun lockBackButton(isLocked: Boolean)

    fun showLoadingView()

    fun hideLoadingView()

    fun forceHideLoadingView()

    fun prepareToHideLoadingView()

    fun highlightMenuItem(action: ActionType)

    fun checkBottomNavigationItem(id: String): Boolean

    fun launchApp(checkMaintenancePage: Boolean)

    fun onFingerprintError()

    fun fireMenuAction(menuItemId: String)

    fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle)

    fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?)

    fun postMenuAction(callback: () -> Unit)

    fun openUrlWithMode(url: String)

    fun openUrlInBrowser(url: String)

    fun selectBottomNavigationItem(id: String): Boolean

    fun showBottomNavigationView(backStackToShow: String)

    fun showLandingPage(landingPage: LandingPageState)

    fun openUrl(pageParams: ExternalPageParams, noHeader: Boolean)

    fun showAboutScreen()

    fun showBonusMessages()

    fun openExternalApp(packageName: String)

    fun showMoreAppsScreen()

    fun validateMenuState()

    fun openSportsbookWrapper(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean)

    fun showMyAccount(menuItemStyle: MenuItemWrapperStyle?, selectBottomNavigationItem: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun showMyAccountFromHeader()

    fun showDetails(game: BingoGameDomain, startedTime: Long, transitionView: View)

    fun startMainScreen()

    fun navigateToRedirectUrl(url: String)

    fun navigateToForceUpdateScreen()

    fun goToCasino()

    fun openCategory(category: Category)

    fun goToMainScreen()

    fun openPromotion(menuItemStyle: MenuItemWrapperStyle, addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun openPromotionDetails(promotionItem: PromotionItem)

    fun openHome(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun onLeftTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    fun onRightTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    fun getMenuItemStyle(menuItemId: String): MenuItemWrapperStyle?

    fun canBeTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle): Boolean

    fun openKambiSportsWrapper(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun closeLoginScreen(skipReturnToMainScreen: Boolean)

    fun closeForgotPasswordScreen()

    fun closeChangePasswordScreen()

    fun showLogin(selectBottomNavigationItem: Boolean)

    fun showLogin(loginAction: AfterLoginAction, selectBottomNavigationItem: Boolean = true, backStackName: String? = null, showTransitionAnimation: Boolean = true)

    fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?)

    fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean)

    fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean)

    fun showExternalPage(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, withBack: Boolean, showTransitionAnimation: Boolean)

    fun showMenuFragment(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean)

    fun showMenu()

    fun showRegistration(gameInfo: GameInfo?)

    fun showDeposit()

    fun skipMessageWSM(): Boolean

    fun openImsPage(urlType: UrlType, title: String?)

    fun showSearch()

    fun enqueueClosingCurrentScreen()

    fun closeCurrentScreen()

    fun runGameWithLastLaunchGameParams(skipBrokenGameCheck: Boolean?)

    fun runGameWithParams(gameParams: LaunchGameParams)

    fun runGame(params: LaunchGameParams)

    fun runGame(gameInfo: LobbyGameInfo, gameActivityOptions: Bundle?, analyticsParams: Map<String, String>?)

    fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?)

    fun showShareDialog()

    fun handleWebViewScheme(url: String)

    fun showSuccessfulRegistrationMessage()

    fun showGameManagementScreen(withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String)

    fun showMyAccountNavigationStrategy(menuItemId: String?)

    fun goToMyGamesFragment()

    fun disableMenu()

    fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean

    fun showBingoLobby(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun openMyGames(addToBackStack: Boolean, withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean)

    fun openCategory(category: Category, games: ArrayList<LobbyGameInfo>?)

    fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?)

    fun showChangePasswordScreen(gameInfo: GameInfo?)

    fun showSearch(searchText: String?)

    fun handlePromotionClick(promotionItem: PromotionItem)
}
