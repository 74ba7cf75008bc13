package com.bralevo.unified.navigation

import android.os.Bundle
import android.view.View
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.features.landingpage.LandingPageState
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.common.ICommonNavigator
import com.bralevo.unified.common.MenuActionHandler
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.menu.LobbyMenu
import java.util.ArrayList

/**
 * Everything the lobby's screens ask of the screen that hosts them: menus and bars, login, pages,
 * games and the loading view. The navigation strategies hand each call on to the host.
 */
interface GlobalNavigator : MenuActionHandler, ICommonNavigator, VerticalsLoadingViewNavigator {

    fun setMenu(menu: LobbyMenu?)

    fun getMenu(): LobbyMenu?

    fun handleBackPress()

    fun isBottomNavigationItemSelected(id: String): Boolean

    fun showLoadingView()

    fun hideLoadingView()

    fun highlightMenuItem(action: ActionType)

    fun checkBottomNavigationItem(id: String): Boolean

    fun onFingerprintError()

    fun fireMenuAction(menuItemId: String)

    fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle)

    fun postMenuAction(callback: () -> Unit)

    fun openUrlWithMode(url: String)

    fun selectBottomNavigationItem(id: String): Boolean

    fun showBottomNavigationView(backStackToShow: String)

    fun showLandingPage(landingPage: LandingPageState)

    fun showBonusMessages()

    fun openExternalApp(packageName: String)

    fun validateMenuState()

    fun openSportsbookWrapper(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean)

    fun showDetails(game: BingoGameDomain, startedTime: Long, transitionView: View)

    fun startMainScreen()

    fun navigateToRedirectUrl(url: String)

    fun openCategory(category: Category)

    fun openPromotionDetails(promotionItem: PromotionItem)

    fun onLeftTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    fun onRightTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean)

    fun getMenuItemStyle(menuItemId: String): MenuItemWrapperStyle?

    fun canBeTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle): Boolean

    fun closeLoginScreen(skipReturnToMainScreen: Boolean)

    fun closeForgotPasswordScreen()

    fun closeChangePasswordScreen()

    fun showLogin(selectBottomNavigationItem: Boolean)

    fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean)

    fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean)

    fun showMenuFragment(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean)

    fun showMenu()

    fun showRegistration(gameInfo: GameInfo?)

    fun skipMessageWSM(): Boolean

    fun enqueueClosingCurrentScreen()

    fun closeCurrentScreen()

    fun runGame(gameInfo: LobbyGameInfo, gameActivityOptions: Bundle?, analyticsParams: Map<String, String>?)

    fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?)

    fun showSuccessfulRegistrationMessage()

    fun showMyAccountNavigationStrategy(menuItemId: String?)

    fun goToMyGamesFragment()

    fun disableMenu()

    fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean

    fun openCategory(category: Category, games: ArrayList<LobbyGameInfo>?)

    fun showChangePasswordScreen(gameInfo: GameInfo?)

    fun showSearch(searchText: String?)

    fun handlePromotionClick(promotionItem: PromotionItem)
}
