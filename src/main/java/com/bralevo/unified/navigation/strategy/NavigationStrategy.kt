/*
 * NavigationStrategy is an abstract base that implements GlobalNavigator by forwarding almost
 * every call to the GlobalNavigator it wraps, so a concrete strategy only changes the behaviour it
 * needs. Menu, loading-view and back-button state are read from and written to the wrapped
 * navigator, so it holds that state and this class does not. Its own logic is the menu flow.
 * performMenuItemAction checks with middle.userService whether login is needed, then runs the
 * onMenuItemOpen and isMenuItemOverridden hooks, and finally falls back to handleMenuAction.
 * selectMenuItemById resolves an id through the subclass's getMenuStyle before calling the
 * abstract selectMenuItem.
 */
package com.bralevo.unified.navigation.strategy

import android.os.Bundle
import android.view.View

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.features.landingpage.LandingPageState
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.MenuItemAction
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.menu.LobbyMenu
import com.bralevo.unified.navigation.GlobalNavigator

import java.util.ArrayList

abstract class NavigationStrategy(@JvmField val middle: MiddleLayer, @JvmField val globalNavigator: GlobalNavigator) : GlobalNavigator {

    /**
     * The menu is stored by the wrapped navigator, so getMenu returns whatever was last set
     * through that same instance, or null.
     */
    override fun setMenu(menu: LobbyMenu?) = globalNavigator.setMenu(menu)

    override fun getMenu(): LobbyMenu? = globalNavigator.getMenu()

    /**
     * This property has no backing field here. Every read and write goes to the wrapped navigator,
     * so the flag is shared with anything else that uses that navigator.
     */
    override var preparedToHideLoadingView: Boolean
        get() = globalNavigator.preparedToHideLoadingView
        set(value) {
            globalNavigator.preparedToHideLoadingView = value
        }

    override fun handleBackPress() = globalNavigator.handleBackPress()

    override fun isBottomNavigationItemSelected(id: String): Boolean = globalNavigator.isBottomNavigationItemSelected(id)

    override fun lockBackButton(isLocked: Boolean) = globalNavigator.lockBackButton(isLocked)

    override fun showLoadingView() = globalNavigator.showLoadingView()

    override fun hideLoadingView() = globalNavigator.hideLoadingView()

    override fun forceHideLoadingView() = globalNavigator.forceHideLoadingView()

    override fun prepareToHideLoadingView() = globalNavigator.prepareToHideLoadingView()

    override fun highlightMenuItem(action: ActionType) = globalNavigator.highlightMenuItem(action)

    override fun checkBottomNavigationItem(id: String): Boolean = globalNavigator.checkBottomNavigationItem(id)

    override fun launchApp(checkMaintenancePage: Boolean) = globalNavigator.launchApp(checkMaintenancePage)

    override fun onFingerprintError() = globalNavigator.onFingerprintError()

    /**
     * Both fireMenuAction overloads go straight to the wrapped navigator. On this path, this
     * class's login check and isMenuItemOverridden hook are not applied.
     */
    override fun fireMenuAction(menuItemId: String) = globalNavigator.fireMenuAction(menuItemId)

    override fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle) = globalNavigator.fireMenuAction(menuItemStyle)

    /**
     * performMenuItemAction ends here by default. Because this call is virtual, a subclass
     * override of handleMenuAction also changes that flow.
     */
    override fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?) = globalNavigator.handleMenuAction(menuItemStyle, backStackName)

    override fun postMenuAction(callback: () -> Unit) = globalNavigator.postMenuAction(callback)

    override fun openUrlWithMode(url: String) = globalNavigator.openUrlWithMode(url)

    override fun openUrlInBrowser(url: String) = globalNavigator.openUrlInBrowser(url)

    override fun selectBottomNavigationItem(id: String): Boolean = globalNavigator.selectBottomNavigationItem(id)

    override fun showBottomNavigationView(backStackToShow: String) = globalNavigator.showBottomNavigationView(backStackToShow)

    override fun showLandingPage(landingPage: LandingPageState) = globalNavigator.showLandingPage(landingPage)

    override fun openUrl(pageParams: ExternalPageParams, noHeader: Boolean) = globalNavigator.openUrl(pageParams, noHeader)

    override fun showAboutScreen() = globalNavigator.showAboutScreen()

    override fun showBonusMessages() = globalNavigator.showBonusMessages()

    override fun openExternalApp(packageName: String) = globalNavigator.openExternalApp(packageName)

    override fun showMoreAppsScreen() = globalNavigator.showMoreAppsScreen()

    override fun validateMenuState() = globalNavigator.validateMenuState()

    override fun openSportsbookWrapper(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.openSportsbookWrapper(menuItemStyle, backStackName, showTransitionAnimation)

    override fun showMyAccount(menuItemStyle: MenuItemWrapperStyle?, selectBottomNavigationItem: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.showMyAccount(menuItemStyle, selectBottomNavigationItem, backStackName, showTransitionAnimation)

    override fun showMyAccountFromHeader() = globalNavigator.showMyAccountFromHeader()

    override fun showDetails(game: BingoGameDomain, startedTime: Long, transitionView: View) = globalNavigator.showDetails(game, startedTime, transitionView)

    override fun startMainScreen() = globalNavigator.startMainScreen()

    override fun navigateToRedirectUrl(url: String) = globalNavigator.navigateToRedirectUrl(url)

    override fun navigateToForceUpdateScreen() = globalNavigator.navigateToForceUpdateScreen()

    override fun goToCasino() = globalNavigator.goToCasino()

    override fun openCategory(category: Category) = globalNavigator.openCategory(category)

    override fun goToMainScreen() = globalNavigator.goToMainScreen()

    override fun openPromotion(menuItemStyle: MenuItemWrapperStyle, addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.openPromotion(menuItemStyle, addToBackStack, backStackName, showTransitionAnimation)

    override fun openPromotionDetails(promotionItem: PromotionItem) = globalNavigator.openPromotionDetails(promotionItem)

    override fun openHome(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.openHome(addToBackStack, backStackName, showTransitionAnimation)

    /**
     * The default of false makes performMenuItemAction fall through to handleMenuAction. A
     * subclass that returns true must finish the navigation itself. performMenuItemAction always
     * passes backStackName explicitly, so this default only matters to other callers.
     */
    open fun isMenuItemOverridden(menuItemStyle: MenuItemWrapperStyle, backStackForUrl: Boolean, backStackName: String? = menuItemStyle.id): Boolean = false

    /**
     * This is called before the override check, so it runs even when a subclass then takes over
     * the item. It is skipped when login is required.
     */
    open fun onMenuItemOpen(menuItemStyle: MenuItemWrapperStyle) {
    }

    /**
     * This is an empty hook, and nothing in this class calls it.
     */
    open fun onMenuClosed() {
    }

    override fun onLeftTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean) = globalNavigator.onLeftTabSelected(tabMenuItemWrapperStyle, flipAnimationEnabled)

    override fun onRightTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean) = globalNavigator.onRightTabSelected(tabMenuItemWrapperStyle, flipAnimationEnabled)

    override fun getMenuItemStyle(menuItemId: String): MenuItemWrapperStyle? = globalNavigator.getMenuItemStyle(menuItemId)

    override fun canBeTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle): Boolean = globalNavigator.canBeTabSelected(tabMenuItemWrapperStyle)

    override fun openKambiSportsWrapper(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.openKambiSportsWrapper(addToBackStack, backStackName, showTransitionAnimation)

    override fun closeLoginScreen(skipReturnToMainScreen: Boolean) = globalNavigator.closeLoginScreen(skipReturnToMainScreen)

    override fun closeForgotPasswordScreen() = globalNavigator.closeForgotPasswordScreen()

    override fun closeChangePasswordScreen() = globalNavigator.closeChangePasswordScreen()

    override fun showLogin(selectBottomNavigationItem: Boolean) = globalNavigator.showLogin(selectBottomNavigationItem)

    /**
     * performMenuItemAction calls showLogin with a single AfterLoginAction, which resolves to this
     * overload. An overriding function cannot declare defaults, so the values for the other
     * parameters must come from the GlobalNavigator interface.
     */
    override fun showLogin(loginAction: AfterLoginAction, selectBottomNavigationItem: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.showLogin(loginAction, selectBottomNavigationItem, backStackName, showTransitionAnimation)

    override fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?) = globalNavigator.showAutoLogin(username, password, temptoken, externalToken, extras)

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) = globalNavigator.showStandardLogin(afterLoginAction, selectBottomNavigationItem)

    override fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean) = globalNavigator.removeAutoLoginScreen(stayOnPageAfterLogin)

    override fun showExternalPage(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, withBack: Boolean, showTransitionAnimation: Boolean) = globalNavigator.showExternalPage(menuItemStyle, backStackName, withBack, showTransitionAnimation)

    override fun showMenuFragment(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.showMenuFragment(menuItemStyle, backStackName, showTransitionAnimation)

    override fun showMenu() = globalNavigator.showMenu()

    override fun showRegistration(gameInfo: GameInfo?) = globalNavigator.showRegistration(gameInfo)

    override fun showDeposit() = globalNavigator.showDeposit()

    override fun skipMessageWSM(): Boolean = globalNavigator.skipMessageWSM()

    override fun openImsPage(urlType: UrlType, title: String?) = globalNavigator.openImsPage(urlType, title)

    override fun showSearch() = globalNavigator.showSearch()

    override fun enqueueClosingCurrentScreen() = globalNavigator.enqueueClosingCurrentScreen()

    override fun closeCurrentScreen() = globalNavigator.closeCurrentScreen()

    /**
     * This replays the last stored launch parameters, and the choice of those parameters is left
     * to the wrapped navigator.
     */
    override fun runGameWithLastLaunchGameParams(skipBrokenGameCheck: Boolean?) = globalNavigator.runGameWithLastLaunchGameParams(skipBrokenGameCheck)

    override fun runGameWithParams(gameParams: LaunchGameParams) = globalNavigator.runGameWithParams(gameParams)

    override fun runGame(params: LaunchGameParams) = globalNavigator.runGame(params)

    /**
     * The lobby overload takes optional activity options and analytics parameters, and both are
     * forwarded unchanged, nulls included.
     */
    override fun runGame(gameInfo: LobbyGameInfo, gameActivityOptions: Bundle?, analyticsParams: Map<String, String>?) = globalNavigator.runGame(gameInfo, gameActivityOptions, analyticsParams)

    override fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?) = globalNavigator.runGameForDemo(gameInfo, options, analyticsParams)

    override fun showShareDialog() = globalNavigator.showShareDialog()

    override fun handleWebViewScheme(url: String) = globalNavigator.handleWebViewScheme(url)

    override fun showSuccessfulRegistrationMessage() = globalNavigator.showSuccessfulRegistrationMessage()

    override fun showGameManagementScreen(withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.showGameManagementScreen(withBack, backStackName, showTransitionAnimation)

    override fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String) = globalNavigator.showGameDetails(gameInfo, view, gameSource)

    override fun showMyAccountNavigationStrategy(menuItemId: String?) = globalNavigator.showMyAccountNavigationStrategy(menuItemId)

    override fun goToMyGamesFragment() = globalNavigator.goToMyGamesFragment()

    override fun disableMenu() = globalNavigator.disableMenu()

    override fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean = globalNavigator.allowMessageProcessingWSM(canShowInGameBusyState)

    override fun showBingoLobby(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.showBingoLobby(addToBackStack, backStackName, showTransitionAnimation)

    override fun openMyGames(addToBackStack: Boolean, withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) = globalNavigator.openMyGames(addToBackStack, withBack, backStackName, showTransitionAnimation)

    /**
     * This is an empty default that accepts a null Bundle. Subclasses that keep their own back
     * stack override it.
     */
    open fun clearBackStack(outState: Bundle?) {

    }

    /**
     * Each concrete strategy decides how the casino and sports sections are shown. No forwarding
     * default exists for these two.
     */
    abstract fun showCasino()

    abstract fun showSportsWrapper()

    /**
     * A null result makes selectMenuItemById do nothing.
     */
    abstract fun getMenuStyle(): MenuStyle?

    fun selectMenuItemById(menuId: String) {
        // The search takes the first entry in orderedContent whose id equals menuId, so duplicate
        // ids resolve to the earliest one. For example, with ids ["home", "casino"], "casino"
        // selects the second entry. If the style, menuContent or orderedContent is null, or
        // nothing matches, selectMenuItem is not called.
        getMenuStyle()?.menuContent?.orderedContent?.find {
            it.id == menuId
        }?.also {
            // The Boolean returned by selectMenuItem is ignored here.
            selectMenuItem(it)
        }
    }

    /**
     * This overload also carries an optional preloaded game list, which goes to the wrapped
     * navigator as is.
     */
    override fun openCategory(category: Category, games: ArrayList<LobbyGameInfo>?) {
        globalNavigator.openCategory(category, games)
    }

    override fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?) {
        globalNavigator.showForgotPasswordScreen(gameInfo, userName)
    }

    override fun showChangePasswordScreen(gameInfo: GameInfo?) {
        globalNavigator.showChangePasswordScreen(gameInfo)
    }

    /**
     * The method returns a Boolean, but selectMenuItemById discards it. Any caller that needs to
     * know whether selection happened must call this directly.
     */
    abstract fun selectMenuItem(menuItemStyle: MenuItemWrapperStyle?): Boolean

    /**
     * The back stack name defaults to the item's own id, mirroring performMenuItemAction.
     */
    abstract fun onMenuItemSelected(menuItemStyle: MenuItemWrapperStyle, backStackName: String? = menuItemStyle.id)

    // Asks for login first when the item requires it; otherwise subclasses may take over before the default menu handling.
    fun performMenuItemAction(menuItemStyle: MenuItemWrapperStyle, backStackForUrl: Boolean = true, backStackName: String? = menuItemStyle.id) {
        // Login is checked first. When it is required, neither hook runs, and the item is wrapped
        // into an AfterLoginAction to be handled after login.
        if (middle.userService.isLoginRequiredFor(menuItemStyle)) {
            showLogin(makeAfterLoginAction(menuItemStyle))
        } else {
            onMenuItemOpen(menuItemStyle)
            // The subclass receives both the backStackForUrl flag and the caller's backStackName,
            // which it can use to route the item its own way.
            if (isMenuItemOverridden(menuItemStyle, backStackForUrl, backStackName)) {
                return
            }
            // The item's id is passed here as the back stack name. As a result, the backStackName
            // argument of this method only ever reaches isMenuItemOverridden.
            handleMenuAction(menuItemStyle, menuItemStyle.id)
        }
    }

    /**
     * This nullable-text overload sits alongside the parameterless showSearch, and both forward
     * unchanged.
     */
    override fun showSearch(searchText: String?) {
        globalNavigator.showSearch(searchText)
    }

    override fun handlePromotionClick(promotionItem: PromotionItem) {
        globalNavigator.handlePromotionClick(promotionItem)
    }

    /**
     * saveState and restoreState are a matched pair of empty defaults. A subclass that writes keys
     * in saveState should read the same keys back in restoreState.
     */
    open fun saveState(outState: Bundle) {}

    open fun restoreState(savedState: Bundle) {}

    /**
     * The default builds a MenuItemAction from the item id. The !! throws NullPointerException
     * when the id is null, so any item that needs login must carry an id unless a subclass
     * overrides this.
     */
    open fun makeAfterLoginAction(menuItemStyle: MenuItemWrapperStyle): AfterLoginAction = MenuItemAction(menuItemStyle.id!!)
}
