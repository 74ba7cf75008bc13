package com.bralevo.unified

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.bralevo.game.GameLayer
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.deeplink.DeepLinkHelper
import com.bralevo.middle.deeplink.isExternalDeepLinkSource
import com.bralevo.middle.features.landingpage.LandingPageState
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.MenuItemAction
import com.bralevo.middle.userservice.None
import com.bralevo.middle.userservice.OpenDeposit
import com.bralevo.unified.about.AboutContract
import com.bralevo.unified.bingo.BingoLobbyContract
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoContract
import com.bralevo.unified.gamemanagement.manual.GameManagementManualContract
import com.bralevo.unified.games.GamesWithExplanationContract
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.LoginActivity
import com.bralevo.unified.login.autologin.AutoLoginContract
import com.bralevo.unified.login.autologin.AutoLoginFragment
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment
import com.bralevo.unified.main.MainScreenContract
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.main.withtabs.CategoryGamesFragment
import com.bralevo.unified.menu.LobbyMenu
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.navigation.TabSelectionNavigator
import com.bralevo.unified.navigation.backstack.BottomBackStackManagerStrategy
import com.bralevo.unified.navigation.backstack.VerticalBackStackManagerStrategy
import com.bralevo.unified.navigation.strategy.BottomBarNavigationStrategy
import com.bralevo.unified.navigation.strategy.NavigationStrategy
import com.bralevo.unified.navigation.strategy.selectMyGamesMenuItem
import com.bralevo.unified.navigation.strategy.selectPromotionsMenuItem
import com.bralevo.unified.promotions.tabs.PromotionTabsContract
import com.bralevo.unified.sportswrapper.SportsWrapperContract
import com.bralevo.unified.submenu.SubmenuContract
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.getFilteredFragments
import com.bralevo.unified.view.LoadingView
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The lobby's host: its screens in one container with their back stacks, the bottom bar of the
 * menu's items, the loading view that covers a vertical while it loads, login through
 * [LoginActivity], and deep links. It is the navigator of each screen it hosts.
 */
class MainActivity : BaseActivity(),
    LobbyActivity,
    GlobalNavigator,
    TabSelectionNavigator,
    IWindowSessionManager.BonusListener,
    HeaderContract.Navigator,
    MainScreenContract.Navigator,
    GamesWithExplanationContract.Navigator,
    PromotionTabsContract.Navigator,
    SportsWrapperContract.Navigator,
    BingoLobbyContract.Navigator,
    BaseLoginContract.Navigator,
    AutoLoginContract.Navigator,
    SubmenuContract.Navigator,
    AboutContract.Navigator,
    GameManagementAutoContract.Navigator,
    GameManagementManualContract.Navigator {

    override val fragmentContainerId: Int = R.id.content_layout

    override val popupFragmentContainerId: Int = R.id.popup_content_layout

    lateinit var navigationStrategy: NavigationStrategy
    private lateinit var backStackManagerStrategy: BottomBackStackManagerStrategy

    override val minimalBackStackEntryCount: Int
        get() = backStackManagerStrategy.minimalBackStackEntryCount

    private lateinit var bottomBar: LinearLayout
    private lateinit var loadingView: LoadingView
    private var lobbyMenu: LobbyMenu? = null
    private var selectedBottomItemId: String? = null

    override var preparedToHideLoadingView: Boolean = false

    private val menuConfig get() = middleLayer.repository.menuConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomBar = findViewById(R.id.bottom_navigation)
        loadingView = findViewById(R.id.main_loading_view)

        backStackManagerStrategy = if (menuConfig.verticalTabBarMenuStyle != null) {
            VerticalBackStackManagerStrategy(middleLayer, supportFragmentManager, this)
        } else {
            BottomBackStackManagerStrategy(supportFragmentManager)
        }
        navigationStrategy = BottomBarNavigationStrategy(middleLayer, this, backStackManagerStrategy)
        savedInstanceState?.let {
            backStackManagerStrategy.restoreState(it)
            navigationStrategy.restoreState(it)
        }
        buildBottomBar()

        onBackPressedDispatcher.addCallback(this) {
            if (!isBackButtonLocked) closeCurrentScreen()
        }
        // The screen on top shows which menu item it stands for.
        supportFragmentManager.addOnBackStackChangedListener {
            (supportFragmentManager.getFilteredFragments().lastOrNull() as? HeaderFragment<*, *>)?.action?.let { highlightMenuItem(it) }
        }
        val backStackClearer = LoginEventBackStackClearer(this, savedInstanceState)
        middleLayer.userService.loginEventFlow.onEach { backStackClearer(it) }.launchIn(lifecycleScope)
        // A game to be played for real by a player not logged in: the login comes first, then the game (its result).
        middleLayer.appEventFlow.filter { it.type == IMiddleLayer.ShowLogin }
            .onEach { middleLayer.lobby.openLogin(this, LOGIN_REQUEST_CODE, it.gameInfo?.id) }
            .launchIn(lifecycleScope)

        if (savedInstanceState == null) {
            if (!navigationStrategy.selectMenuItem(menuItemWithAction(ActionType.Home))) {
                openHome()
            }
            handleIntent(intent)
            if (intent.getBooleanExtra("showLoginOnStart", false)) {
                showLogin()
            }
            // What the licensee has the player agree to once: their age (then the GDPR notice), the user policy.
            val licensee = middleLayer.repository.licenseeSettings
            if (licensee.isAgeVerificationEnabled && !settings.isAgeVerified) middleLayer.lobby.commonDialogs.showAgeVerificationDialog(this)
            if (licensee.isUserPolicyDalogEnabled && !settings.isUserPolicyDialogShown) middleLayer.lobby.commonDialogs.showUserPolicyDialog(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        middleLayer.lobby.commonDialogs.onLobbyResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        backStackManagerStrategy.saveState(outState)
        navigationStrategy.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent?.action == DeepLinkHelper.ACTION_DEEP_LINK_OPEN) {
            intent.data?.let { openDeepLink(it, !intent.isExternalDeepLinkSource()) }
        }
    }

    /** A link such as lobby://pages/casino: its host, then its first path segment, say what opens. */
    private fun openDeepLink(uri: Uri, isTrustedSource: Boolean) {
        DeepLinkAction(uri.host, uri.pathSegments.firstOrNull(), this, uri, isTrustedSource).invoke()
    }

    override fun handleDeepLinkFromString(link: String) {
        openDeepLink(Uri.parse(link), true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val gameParams = data?.getParcelableExtra<LaunchGameParams>("gameParamsResult")
            if (gameParams != null) {
                runGameWithParams(gameParams)
            } else {
                doAfterLoginAction(middleLayer.userService.lastAfterLoginAction)
            }
            middleLayer.userService.lastAfterLoginAction = null
        }
        // A game details screen hands back the game to launch (UnifiedLobby.showGameInfo starts them).
        if ((requestCode == GAME_DETAILS_REQUEST_CODE || requestCode == MultipleGamesActivity.REQUEST_CODE_NEW_GAME_DETAILS)
            && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<LaunchGameParams>(MultipleGamesActivity.KEY_DATA)?.let { runGameWithParams(it) }
        }
    }

    private fun doAfterLoginAction(action: AfterLoginAction?) {
        when (action) {
            is MenuItemAction -> fireMenuAction(action.menuItemId)
            OpenDeposit -> showDeposit()
            else -> {}
        }
    }

    // The bottom bar

    private val bottomItems: List<MenuItemWrapperStyle>
        get() = menuConfig.tabBarMenuStyle?.menuContent?.orderedContent.orEmpty()

    private fun menuItemWithAction(actionType: ActionType): MenuItemWrapperStyle? =
        bottomItems.firstOrNull { it.getActionType() == actionType }

    private fun buildBottomBar() {
        bottomBar.removeAllViews()
        bottomBar.visibility = if (bottomItems.isEmpty()) View.GONE else View.VISIBLE
        bottomItems.forEach { item ->
            bottomBar.addView(TextView(this).apply {
                tag = item.id
                text = I18N[item.name]
                gravity = Gravity.CENTER
                setOnClickListener { navigationStrategy.selectMenuItem(item) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        selectedBottomItemId?.let { checkBottomNavigationItem(it) } ?: paintBottomBar()
    }

    private fun paintBottomBar() {
        for (i in 0 until bottomBar.childCount) {
            val item = bottomBar.getChildAt(i) as TextView
            item.isSelected = item.tag == selectedBottomItemId
            item.setTextColor(getColor(if (item.isSelected) R.color.bottom_navigation_selected_text_color else R.color.bottom_navigation_text_color))
        }
    }

    override fun checkBottomNavigationItem(id: String): Boolean {
        if (bottomItems.none { it.id == id }) return false
        selectedBottomItemId = id
        paintBottomBar()
        return true
    }

    override fun isBottomNavigationItemSelected(id: String): Boolean = selectedBottomItemId == id

    override fun selectBottomNavigationItem(id: String): Boolean =
        navigationStrategy.selectMenuItem(bottomItems.firstOrNull { it.id == id })

    override fun showBottomNavigationView(backStackToShow: String) {
        bottomBar.visibility = View.VISIBLE
        checkBottomNavigationItem(backStackToShow)
    }

    override fun highlightMenuItem(action: ActionType) {
        menuItemWithAction(action)?.id?.let { checkBottomNavigationItem(it) }
    }

    override fun validateMenuState() = buildBottomBar()

    override fun disableMenu() {
        for (i in 0 until bottomBar.childCount) bottomBar.getChildAt(i).isEnabled = false
    }

    override fun setMenu(menu: LobbyMenu?) {
        lobbyMenu = menu
    }

    override fun getMenu(): LobbyMenu? = lobbyMenu

    override fun getMenuItemStyle(menuItemId: String): MenuItemWrapperStyle? =
        menuConfig.tabBarMenuStyle?.getMenuItemStyleById(menuItemId)
            ?: menuConfig.verticalTabBarMenuStyle?.getMenuItemStyleById(menuItemId)
            ?: menuConfig.lobbyMenuStyle?.getMenuItemStyleById(menuItemId)

    override fun fireMenuAction(menuItemId: String) {
        getMenuItemStyle(menuItemId)?.let { fireMenuAction(it) }
    }

    override fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle) = navigationStrategy.performMenuItemAction(menuItemStyle)

    override fun postMenuAction(callback: () -> Unit) {
        window.decorView.post(callback)
    }

    override fun showMenu() {
        menuItemWithAction(ActionType.OpenMenu)?.let { showMenuFragment(it, addToBackStack = true, withBackButton = true) }
    }

    override fun showMenuFragment(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean) =
        showMenuFragment(menuItemStyle, true, backStackName = backStackName, showTransitionAnimation = showTransitionAnimation)

    override fun showMyAccountNavigationStrategy(menuItemId: String?) {
        if (menuItemId == null || !selectBottomNavigationItem(menuItemId)) showMyAccountFromHeader()
    }

    override fun showMyAccount(
        menuItemStyle: MenuItemWrapperStyle?,
        selectBottomNavigationItem: Boolean,
        backStackName: String?,
        showTransitionAnimation: Boolean
    ) {
        if (menuItemStyle == null) {
            showMyAccountFromHeader()
        } else {
            if (selectBottomNavigationItem) menuItemStyle.id?.let { checkBottomNavigationItem(it) }
            showMenuFragment(menuItemStyle, true, backStackName = backStackName, screenName = "my_account", showTransitionAnimation = showTransitionAnimation)
        }
    }

    // The vertical tab bar

    override fun onLeftTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean) =
        navigationStrategy.onMenuItemSelected(tabMenuItemWrapperStyle)

    override fun onRightTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle, flipAnimationEnabled: Boolean) =
        navigationStrategy.onMenuItemSelected(tabMenuItemWrapperStyle)

    /** A tab that needs login asks for it first, and is selected once the player is in. */
    override fun canBeTabSelected(tabMenuItemWrapperStyle: MenuItemWrapperStyle): Boolean {
        if (!middleLayer.userService.isLoginRequiredFor(tabMenuItemWrapperStyle)) return true
        showLogin(navigationStrategy.makeAfterLoginAction(tabMenuItemWrapperStyle))
        return false
    }

    // Screens and back navigation

    override fun handleBackPress() = onBackPressedDispatcher.onBackPressed()

    /** Goes one screen back; on the first screen of the lobby the app closes. */
    override fun closeCurrentScreen() {
        if (supportFragmentManager.backStackEntryCount > minimalBackStackEntryCount) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun enqueueClosingCurrentScreen() {
        window.decorView.post { closeCurrentScreen() }
    }

    override fun onReconnectionDialogClose() = finish()

    override fun startMainScreen() = goToMainScreen()

    override fun goToMainScreen() {
        if (!popToMainScreen()) goToCasino()
    }

    override fun goToCasino() {
        if (!navigationStrategy.selectMenuItem(menuItemWithAction(ActionType.Home))) openHome()
    }

    fun showMainScreen() = goToMainScreen()

    override fun goToMyGamesFragment() {
        if (!navigationStrategy.selectMyGamesMenuItem()) openMyGames(addToBackStack = true, withBack = true)
    }

    override fun showSearch() {
        addFragment(createSearchFragment(), SEARCH_BACK_STACK)
    }

    override fun showSearch(searchText: String?) {
        addFragment(createSearchFragment(searchText), SEARCH_BACK_STACK)
    }

    override fun openCategory(category: Category) = openCategory(category, null)

    /** A category opens over the lobby as a screen of its games, with its header and back. */
    override fun openCategory(category: Category, games: java.util.ArrayList<LobbyGameInfo>?) =
        addFragment(CategoryGamesFragment.newInstance(category.id, withBack = true), CATEGORY_BACK_STACK)

    override fun showLandingPage(landingPage: LandingPageState) {
        // No kind of landing page is defined: the player stays where login left them.
    }

    /** A bingo room opens the details of its game. */
    override fun showDetails(game: BingoGameDomain, startedTime: Long, transitionView: View) =
        middleLayer.lobby.openGameInfo(this, game.gameId, BINGO_LOBBY_SCREEN, false)

    override fun openSportsbookWrapper(menuItemStyle: MenuItemWrapperStyle, backStackName: String?, showTransitionAnimation: Boolean) =
        showExternalPage(menuItemStyle, backStackName, false, showTransitionAnimation)

    // Pages

    override fun openUrlWithMode(url: String) = openUrl(ExternalPageParams(url), false)

    override fun navigateToRedirectUrl(url: String) = openUrl(ExternalPageParams(url), false)

    override fun openExternalApp(packageName: String) {
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
    }

    override fun showDeposit() = showDeposit(UrlType.DEPOSIT, I18N["LOBBY_DEPOSIT_SCREEN_TITLE"])

    override fun showRegistration(gameInfo: GameInfo?) {
        Utils.openRegistrationWithMode(this, middleLayer) { fullUrl, _, pageName ->
            addFragment(ExternalPageFragment.builder()
                .withTitle(I18N["LOBBY_REGISTRATION_SCREEN_TITLE"]).withUrl(fullUrl).withPageName(pageName).withGameInfo(gameInfo)
                .noLoginButton().noSubHeader().noSearch().build())
        }
    }

    override fun showSuccessfulRegistrationMessage() {
        // The registration page shows its own confirmation.
    }

    override fun showBonusMessages() {
        // Bonus messages come in from the server as they are sent.
    }

    override fun handlePromotionClick(promotionItem: PromotionItem) {
        val actionData = promotionItem.actionData
        when {
            actionData?.gameId != null -> runGameForReal(actionData.gameId, GameLayer.Helper.analyticsParams(entryPoint = "promotion"))
            actionData?.appPackageName != null -> openExternalApp(actionData.appPackageName)
            actionData?.url != null -> openUrl(ExternalPageParams(actionData.url, I18N[promotionItem.name]), false)
        }
    }

    override fun openPromotionDetails(promotionItem: PromotionItem) {
        promotionItem.actionData?.moreInfoUrl?.let { openUrl(ExternalPageParams(it, I18N[promotionItem.name]), false) }
    }

    override fun launchApp(checkMaintenancePage: Boolean) = startSplashScreen(checkMaintenancePage)

    override fun navigateToForceUpdateScreen() = startForceUpdateScreen()

    override fun skipMessageWSM(): Boolean = false

    override fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean = true

    // Login

    override fun showLogin() = showLogin(None)

    override fun showLogin(selectBottomNavigationItem: Boolean) = showLogin(None, selectBottomNavigationItem)

    override fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean) =
        showLogin(afterLoginAction ?: None, selectBottomNavigationItem)

    /** Login runs in its own screen; once it succeeds, [loginAction] is done here. */
    override fun showLogin(
        loginAction: AfterLoginAction,
        selectBottomNavigationItem: Boolean,
        backStackName: String?,
        showTransitionAnimation: Boolean
    ) {
        middleLayer.userService.lastAfterLoginAction = loginAction
        startActivityForResult(LoginActivity.getIntent(this, false, false, false), LOGIN_REQUEST_CODE)
    }

    override fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?) {
        addFragment(AutoLoginFragment.newInstance(username, password, temptoken, externalToken, extras), AUTO_LOGIN_BACK_STACK)
    }

    override fun removeAutoLoginScreen(stayOnPageAfterLogin: Boolean) {
        removeLastTargetFragment(AutoLoginFragment::class.java)
        if (!stayOnPageAfterLogin) goToMainScreen()
    }

    override fun closeLoginScreen(skipReturnToMainScreen: Boolean) {
        if (!skipReturnToMainScreen) goToMainScreen()
    }

    override fun closeForgotPasswordScreen() = removeLastTargetFragment(ForgotPasswordFragment::class.java)

    override fun showChangePasswordScreen(gameInfo: GameInfo?) = showLogin(None)

    override fun closeChangePasswordScreen() = goToMainScreen()

    override fun onFingerprintError() {
        // Fingerprint login runs in the login screen, which handles its errors.
    }

    // Games

    override fun runGame(params: LaunchGameParams) = runGameWithParams(params)

    override fun runGame(gameInfo: LobbyGameInfo, gameActivityOptions: Bundle?, analyticsParams: Map<String, String>?) =
        runGameWithParams(LaunchGameParams(gameInfo.id, isRealMode = true, analyticsParams = analyticsParams.orEmpty(), gameInfo = gameInfo))

    override fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?) =
        runGameWithParams(LaunchGameParams(gameInfo.id, isRealMode = false, analyticsParams = analyticsParams.orEmpty(), gameInfo = gameInfo))

    fun runGameForRealFromNotification(gameInfo: LobbyGameInfo) =
        runGameForReal(gameInfo.id, GameLayer.Helper.analyticsParams(entryPoint = "deep_link"))

    override fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, analyticsSource: String) =
        middleLayer.lobby.openGameInfo(this, gameInfo.id, analyticsSource, false)

    // The loading view

    override fun showLoadingView() {
        loadingView.visibility = View.VISIBLE
    }

    /** Hides the loading view once the vertical under it is ready to be shown. */
    override fun hideLoadingView() {
        if (preparedToHideLoadingView) loadingView.visibility = View.GONE
    }

    override fun prepareToHideLoadingView() {
        preparedToHideLoadingView = true
        hideLoadingView()
    }

    override fun forceHideLoadingView() {
        preparedToHideLoadingView = false
        loadingView.visibility = View.GONE
    }

    // Deep links: what the link's query names

    fun showGameInfo(uri: Uri) {
        uri.getQueryParameter("gamecode")?.let { middleLayer.lobby.openGameInfo(this, it, "deep_link", false) }
    }

    fun showGames(uri: Uri) {
        uri.getQueryParameter("gamecode")?.let { runGameForReal(it, GameLayer.Helper.analyticsParams(entryPoint = "deep_link")) }
            ?: goToCasino()
    }

    /** A page from outside the app opens in the browser; the app's own links open in it. */
    fun openWebPage(uri: Uri, isTrustedSource: Boolean) {
        val url = uri.getQueryParameter("url") ?: return
        if (isTrustedSource) openUrl(ExternalPageParams(url), false) else openUrlInBrowser(url)
    }

    fun showPromotionDetails(uri: Uri) {
        val url = uri.getQueryParameter("url")
        if (url != null) openUrl(ExternalPageParams(url), false) else navigationStrategy.selectPromotionsMenuItem()
    }

    companion object {
        const val LOGIN_REQUEST_CODE = 7001
        private const val GAME_DETAILS_REQUEST_CODE = 1000
        private const val SEARCH_BACK_STACK = "search"
        private const val CATEGORY_BACK_STACK = "category"
        private const val BINGO_LOBBY_SCREEN = "bingo"
        private const val AUTO_LOGIN_BACK_STACK = "autoLogin"
    }
}
