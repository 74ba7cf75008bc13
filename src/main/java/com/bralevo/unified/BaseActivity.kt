/*
 * Hosts the app's fragment screens and routes navigation, game launches and dialog results to the
 * services that MiddleLayer supplies. onCreate copies those services into lateinit fields, and
 * then menu actions, URLs, chat, cashier and game requests turn into fragment transactions,
 * external pages or browser intents. Every screen change passes through addFragment,
 * replaceFragment or their popup variants, which reach private container helpers that may check
 * the network and the shared resumed flag before committing. onAlertButtonClicked matches dialog
 * clicks by the requestId each alert was built with. The last game launch parameters are written
 * to the saved state bundle so a retry still works after the activity is recreated.
 */
package com.bralevo.unified

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.bralevo.app.AppStateAwareActivity
import com.bralevo.game.GameWrapperFactory
import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.features.chat.ChatType
import com.bralevo.middle.model.config.UrlsMapping
import com.bralevo.middle.model.config.filters.FilterMode
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.config.lobby.SearchMode
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.realitycheck.RealityCheck
import com.bralevo.middle.reconnection.BaseReconnectionManager
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.middle.userservice.None
import com.bralevo.middle.userservice.OpenDeposit
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.windowsession.WindowSessionManager
import com.bralevo.regulation.LobbyRegulationBarView
import com.bralevo.unified.about.AboutFragment
import com.bralevo.unified.bingo.BingoLobbyFragment
import com.bralevo.unified.chat.ChatFragment
import com.bralevo.unified.common.ICommonNavigator
import com.bralevo.unified.common.LockBackButtonInterface
import com.bralevo.unified.common.MenuActionHandler
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.NavigableFragment
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.accessibility.FragmentAccessibilityDelegate
import com.bralevo.unified.commons.analytics.ScreenAnalyticsFragment
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.dialogs.AlertUrlListener
import com.bralevo.unified.commons.dialogs.PopupContainerProvider
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import com.bralevo.unified.commons.utils.AndroidBug5497Workaround
import com.bralevo.unified.commons.utils.SupportFragmentManagerHelper
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport
import com.bralevo.unified.dialogs.toaster.ToasterDialog
import com.bralevo.unified.externalpage.ExternalPageContainer
import com.bralevo.unified.externalpage.ExternalPageContract
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.game.download.GameDownloadErrorHelper
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoFragment
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment
import com.bralevo.unified.header.ChatNavigator
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.inappsearch.SearchFragment
import com.bralevo.unified.inappsearch.SearchWithGamesPreviewFragment
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.BaseLoginFragment
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment
import com.bralevo.unified.login.weblogin.WebLoginFragment
import com.bralevo.unified.main.MainScreenContract
import com.bralevo.unified.main.MainScreenFragment
import com.bralevo.unified.main.withtabs.MainScreenWithTabsFragment
import com.bralevo.unified.moreapp.MoreAppsFragment
import com.bralevo.unified.mygames.MyGamesFragment
import com.bralevo.unified.notifications.ServerNotificationBlocker
import com.bralevo.unified.promotions.tabs.PromotionTabsFragment
import com.bralevo.unified.settings.SettingsContract
import com.bralevo.unified.settings.SettingsFragment
import com.bralevo.unified.splashscreen.SplashScreenActivity
import com.bralevo.unified.sportswrapper.BaseSportsWrapperFragment
import com.bralevo.unified.sportswrapper.kambi.KambiSportsWrapperFragment
import com.bralevo.unified.submenu.SubmenuFragment
import com.bralevo.unified.update.UpdateActivity
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.extentions.getFilteredFragments
import com.bralevo.unified.utils.extentions.isMainScreenInBackStack
import com.bralevo.unified.utils.extentions.isSportsWrapperFragment
import com.bralevo.utils.AppUtils
import com.bralevo.utils.toMap
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.*

abstract class BaseActivity :
    AppStateAwareActivity(),
    ReconnectionManager.ReconnectionListener,
    AlertButtonListener,
    AlertUrlListener,
    GameLauncher,
    IMSEngagementMessagesListener,
    ExternalPageNavigator,
    LockBackButtonInterface,
    ExternalPageContract.Navigator,
    WebviewPermissionHandler.ContextProvider,
    ChatNavigator,
    PopupContainerProvider,
    ExternalPageContainer,
    BaseLoginContract.MenuActionHandler,
    SettingsContract.MenuActionHandler,
    MainScreenContract.MenuActionHandler,
    MenuActionHandler {

    // Filled by AndroidInjection.inject at the top of onCreate; every service field below is
    // copied from it, so nothing may read them before that call.
    @Inject
    lateinit var middleLayer: MiddleLayer

    // Id of the main container used by addFragment, replaceFragment and replaceAllFragments; the
    // popup helpers target popupFragmentContainerId instead.
    @get:IdRes
    abstract val fragmentContainerId: Int

    // Assigned in onCreate from middleLayer; reading any of these lateinit fields earlier throws
    // UninitializedPropertyAccessException.
    lateinit var repository: Repository
    lateinit var lobbyStyles: LobbyStyles
    lateinit var settings: Settings
    lateinit var userService: UserService
    lateinit var umsService: UmsService
    // Registered recursively as lifecycle callbacks in onCreate, so removeAllAlertDialogFragments
    // and removeLastTargetFragment can query the fragments it tracks, child fragments included.
    lateinit var fragmentManagerHelper: SupportFragmentManagerHelper
    lateinit var reconnectionManager: BaseReconnectionManager
    lateinit var waitingMessagesManager: WaitingMessagesManager
    lateinit var windowSessionManager: WindowSessionManager
    lateinit var realityCheck: RealityCheck
    // Never assigned in this class; every use goes through a safe call, so while it is null the
    // server time and session timer code does nothing.
    var timeStatusBarView: LobbyRegulationBarView? = null

    // Delegates.notNull makes a read before onCreate assigns it throw IllegalStateException
    // instead of returning null.
    var fragmentAccessibilityDelegate: FragmentAccessibilityDelegate by Delegates.notNull()

    // True at construction and after onResume, false after onPause; checkConnection shows its
    // alert only while true, and the named addFragment path drops the request entirely while
    // false.
    var resumed = true

    // Copied from repository.commonStyles in onCreate; when null, onStart leaves the time bar
    // unstyled.
    var commonStyles: LobbyCommonStyles? = null

    // Back stack size at which onCloseScreen finishes the activity
    open val minimalBackStackEntryCount: Int = 0

    // Only stored here, through lockBackButton.
    var isBackButtonLocked: Boolean = false

    // Copy of the parameters last passed to runGameWithParams; it round-trips through the instance
    // state bundle under LAST_LAUNCH_GAME_PARAMS_KEY so runGameWithLastLaunchGameParams can retry
    // after recreation.
    private var lastLaunchGameParams: LaunchGameParams? = null

    // Set when a WebLoginFragment reaches the top of the stack; the back stack listener clears it
    // once no WebLoginFragment is left.
    private var needCheckOnResumeDialogsSuspended = false

    // Wires services, fragment tracking and the back stack listener; the order matters because
    // every assignment below reads middleLayer.
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before the field assignments that depend on
        // middleLayer.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        fragmentManagerHelper = SupportFragmentManagerHelper()
        // The second argument true makes the callbacks recursive, so fragments in child fragment
        // managers are tracked as well.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentManagerHelper, true)
        fragmentAccessibilityDelegate = FragmentAccessibilityDelegate()
        // Registered the same way so accessibility handling also follows child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentAccessibilityDelegate, true)

        repository = middleLayer.repository
        commonStyles = repository.commonStyles
        lobbyStyles = repository.styles
        settings = middleLayer.settings
        userService = middleLayer.userService
        umsService = middleLayer.umsService
        reconnectionManager = middleLayer.reconnectionManager
        windowSessionManager = middleLayer.windowSessionManager
        waitingMessagesManager = middleLayer.waitingMessagesManager
        realityCheck = middleLayer.realityCheck

        // Goes full screen when the licensee's status bar shows server time; onPostCreate then
        // applies the resize workaround, and onStart sizes the time bar to the system status bar
        // height.
        if (repository.configs.licenseeSettings.statusBar.isServerTimeEnabled) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // Only runs on recreation. API 33 and up use the typed getParcelable overload; older
        // versions use the untyped one, and a missing key leaves the field null.
        savedInstanceState?.let {
            lastLaunchGameParams =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    savedInstanceState.getParcelable(LAST_LAUNCH_GAME_PARAMS_KEY, LaunchGameParams::class.java)
                else
                    savedInstanceState.getParcelable<LaunchGameParams>(LAST_LAUNCH_GAME_PARAMS_KEY)
        }

        // Runs after every back stack change: the topmost analytics fragment and the topmost
        // navigable fragment are told they are on screen, then the web login flag is updated.
        supportFragmentManager.addOnBackStackChangedListener {
            // lastOrNull picks the most recently added matching fragment, which is the one on top.
            supportFragmentManager
                .getFilteredFragments()
                .lastOrNull { it is ScreenAnalyticsFragment }
                ?.let { (it as ScreenAnalyticsFragment).onScreenOpened() }
            supportFragmentManager
                .getFilteredFragments()
                .lastOrNull { it is NavigableFragment }
                ?.let { (it as NavigableFragment).onScreenOnTop() }

            when {
                // A WebLoginFragment was on top earlier and none remain anywhere: the new top
                // fragment rechecks the on-resume dialogs it held back, then the flag is cleared.
                // Example: push WebLoginFragment, flag true; pop it, recheck runs and flag false.
                needCheckOnResumeDialogsSuspended &&
                    !supportFragmentManager.fragments.any { it is WebLoginFragment } -> {
                    supportFragmentManager.getFilteredFragments().lastOrNull()?.checkOnResumeDialogsSuspended()

                    needCheckOnResumeDialogsSuspended = false
                }
                // Only the raw last fragment is tested here, so a WebLoginFragment that sits below
                // another fragment does not set the flag.
                !needCheckOnResumeDialogsSuspended &&
                    supportFragmentManager.fragments.lastOrNull() is WebLoginFragment -> {
                    needCheckOnResumeDialogsSuspended = true
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Fullscreen windows need the adjustResize workaround
        if (window?.attributes?.let { it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN } ?: 0 > 0) {
            // Applied once per creation, after the window flags from onCreate are in place.
            AndroidBug5497Workaround.assistActivity(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Both the header style and the server time setting must be present; otherwise the bar is
        // hidden.
        val headerStyle = lobbyStyles["navigation_header:header"]
        if (headerStyle != null && repository.configs.licenseeSettings.statusBar.isServerTimeEnabled) {
            timeStatusBarView?.let { timeStatusBar ->
                with(timeStatusBar) {
                    // The bar takes the system status bar height, since the same setting made the
                    // window full screen in onCreate.
                    layoutParams.height = AndroidUtils.getStatusBarHeight(this@BaseActivity.resources)
                    commonStyles?.let {
                        applyStyle(it, headerStyle)
                    }
                }

                // Starts collectors that rerun checkServerTimeSetting on login changes and on the
                // user's server time toggle.
                observeServerTimeSetting()
                // Visibility depends on the regulation panel config and on whether a user is
                // logged in.
                timeStatusBar.setVisibility(
                    middleLayer.repository.regulationConfig.panelConfig,
                    userService.userState.isLoggedIn
                )
            }
        } else timeStatusBarView?.visibility = View.GONE
    }

    // resumed is set before the managers resume, so dialogs they trigger through checkConnection
    // or fragment adds are not dropped.
    override fun onResume() {
        super.onResume()
        resumed = true
        // The reconnection manager gets the fragment manager so it can show its dialogs on this
        // activity.
        reconnectionManager.onResume(supportFragmentManager, this)
        waitingMessagesManager.onResume(this)
        realityCheck.activate(this)
    }

    // Mirrors onResume: resumed goes false first, so fragment adds requested while the managers
    // pause are dropped.
    override fun onPause() {
        super.onPause()
        resumed = false
        waitingMessagesManager.onPause()
        reconnectionManager.onPause()
        realityCheck.deactivate()
    }

    // Written before super so the value lands in the same bundle; a null value is stored as null
    // and restores as null.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LAST_LAUNCH_GAME_PARAMS_KEY, lastLaunchGameParams)
        super.onSaveInstanceState(outState)
    }

    // Matches each dialog click by the requestId the alert was built with and the button type
    // pressed. checkConnection uses requestId 1 and showLogoutConfirmationDialog uses 103; any
    // requestId with no case here, such as 105 from showErrorDialog, does nothing.
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        when (requestId) {
            // No connection alert
            1 ->
                when (buttonType) {
                    // Button types 101 and 102 map to Retry and Close; any other button type does
                    // nothing.
                    101 -> reconnectionManager.onReconnectionDialogButtonClicked(
                        ReconnectionManager.DialogAction.Retry
                    )
                    102 -> reconnectionManager.onReconnectionDialogButtonClicked(
                        ReconnectionManager.DialogAction.Close
                    )
                }
            // Any button on request 2 counts as Ok.
            2 ->
                reconnectionManager.onReconnectionDialogButtonClicked(ReconnectionManager.DialogAction.Ok)
            // acceptDialog gets true only for button type 105. Notifications flagged isManualClose
            // are then removed from the queue, so the next one can show.
            3 ->
                extras?.getParcelable<WindowSessionNotification>(WindowSessionNotification.BUNDLE_KEY)?.let { notification ->
                    windowSessionManager.acceptDialog(buttonType == 105, notification)
                    if (notification.isManualClose) {
                        windowSessionManager.removeCurrentNotificationFromQueue()
                    }
                }
            // Both requests only tell the waiting messages manager that its dialog closed,
            // whatever button was pressed.
            5,
            12 ->
                waitingMessagesManager.onAlertDialogClosed()
            // The dialog id and the button string ids come in extras. Type 107 sends the positive
            // id and 108 the negative id; if the matching key is missing, the !! throws
            // NullPointerException.
            21 ->
                extras?.getString("dialogId")?.let { dialogId ->
                    when (buttonType) {
                        107 -> {
                            val buttonId = extras.getString("positiveButtonStringId")!!
                            realityCheck.realityCheckDialogButtonClicked(dialogId, buttonId)
                        }
                        108 -> {
                            val buttonId = extras.getString("negativeButtonStringId")!!
                            realityCheck.realityCheckDialogButtonClicked(dialogId, buttonId)
                        }
                    }
                }
            // Same queue handling as request 3, without calling acceptDialog.
            46 ->
                extras?.getParcelable<WindowSessionNotification>(WindowSessionNotification.BUNDLE_KEY)?.let { notification ->
                    if (notification.isManualClose) {
                        windowSessionManager.removeCurrentNotificationFromQueue()
                    }
                }
            // Button 108 ends the process at once, so nothing after exitProcess runs. Any other
            // button shows the GDPR dialog and marks the age as verified.
            47 -> {
                if (buttonType == 108) {
                    exitProcess(0)
                }
                middleLayer.lobby.commonDialogs.showGDPR(this)
                settings.isAgeVerified = true
            }
            // Sharing starts only for button 107.
            50 -> if (buttonType == 107) shareApplication()
            // Any button on request 52 marks GDPR as verified.
            52 -> settings.isGdprVerified = true
            // The controller receives the raw click and decides for itself.
            57 -> middleLayer.rateMyAppController.onAlertButtonClicked(
                requestId,
                buttonType,
                extras
            )
            // onConfirmAgeAlertClick runs the game that runGameWithParams parked during age
            // verification.
            68 -> onConfirmAgeAlertClick(buttonType)
            // Any button marks the user policy dialog as shown, so it is recorded once the user
            // answers.
            69 -> settings.isUserPolicyDialogShown = true
            70 ->
                if (buttonType == 107) {
                    // Only button 107 opens the system settings screen for this app.
                    AndroidUtils.openApplicationSystemSettings(this)
                }
            // Logout confirmation
            103 ->
                if (buttonType == 0) {
                    // Logout runs in lifecycleScope and is cancelled if the activity is destroyed;
                    // an exception from logout is caught and no dialog follows.
                    lifecycleScope.launch {
                        try {
                            userService.logout()
                        } catch (e: Exception) {
                        }
                    }
                }
            // Only button 110 asks the reconnection manager to close and log in again.
            109 ->
                if (buttonType == 110) {
                    reconnectionManager.onReconnectionDialogButtonClicked(
                        ReconnectionManager.DialogAction.CloseReLogin
                    )
                }
            // Resumes a failed download: Paused or Non start downloadGame, CheckingUpdate or
            // WaitingForUpdate start updateGame, and any other state does nothing. The download
            // info comes from the game's own wrapper.
            GameDownloadErrorHelper.REQUEST_ID ->
                if (buttonType == GameDownloadErrorHelper.BUTTON_ID_CONTINUE_DOWNLOAD && extras != null) {
                    extras.getParcelable<GameInfo>(GameDownloadErrorHelper.GAME_INFO)?.let { gameInfo ->
                        val downloadInfo = GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(this, gameInfo)
                        if (downloadInfo.state == GameState.Paused || downloadInfo.state == GameState.Non) {
                            middleLayer.gameLayer.downloadGame(gameInfo, true)
                        } else if (downloadInfo.state == GameState.CheckingUpdate ||
                            downloadInfo.state == GameState.WaitingForUpdate
                        ) {
                            middleLayer.gameLayer.updateGame(gameInfo, true)
                        }
                    }
                }
        }
    }

    // The requestId is ignored; every URL opens through the lobby with an empty title.
    override fun onAlertUrlClicked(requestId: Int, url: String) {
        val pageParams = ExternalPageParams(url, "")
        middleLayer.lobby.openUrl(this, pageParams)
    }

    // No-op here; subclasses may override it.
    override fun navigateToForceUpdateScreen() {
    }

    // Launches UpdateActivity with is_force set to true; this activity is not finished.
    protected fun startForceUpdateScreen() {
        // show update screen with force prop
        val intent = Intent(this, UpdateActivity::class.java)
        intent.putExtra("is_force", true)
        startActivity(intent)
    }

    // Restarts at the splash screen with its video turned off. finish() removes this activity, so
    // Back does not return to it.
    fun startSplashScreen(checkMaintenance: Boolean) {
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.putExtra("playSplashVideoExtra", false)
        intent.putExtra("checkMaintenance", checkMaintenance)
        startActivity(intent)
        finish()
    }

    // Queues a pop, then finishes when the back stack count, read right after, equals
    // minimalBackStackEntryCount, which is 0 unless a subclass overrides it.
    override fun onCloseScreen() {
        supportFragmentManager.popBackStack()
        if (supportFragmentManager.backStackEntryCount == minimalBackStackEntryCount) {
            finish()
        }
    }

    // The result goes to the user service first, then to the fragment tagged loginFragment, if one
    // exists.
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        middleLayer.userService.onActivityResult(requestCode, resultCode, data)

        supportFragmentManager.findFragmentByTag("loginFragment")?.onActivityResult(requestCode, resultCode, data)

        // Request code 513 re-enables bonus messages and reality checks on
        // ServerNotificationBlocker, whatever the result code.
        if (requestCode == 513) {
            ServerNotificationBlocker.bonusMessagesAndRealityCheckBlocked = false
        }
    }

    override fun onFailedToReconnect() {
        // nothing to do in the BaseActivity
    }

    override fun onReconnected() {
        // nothing to do in the BaseActivity
    }

    // Looks up the game and, for a forced live launch of an unknown id, builds a live mock.
    // Installed games run in real mode, other states open the details screen, and an unknown game
    // goes to the main screen. Nothing happens for a found game when this activity is not an
    // ICommonNavigator.
    override fun runGameForReal(gameId: String, analyticsParams: Map<String, String>, forcedLiveLaunch: Boolean) {
        var lobbyGame = middleLayer.lobbyRepository.getLobbyGame(gameId)

        if (lobbyGame == null && forcedLiveLaunch) {
            lobbyGame = LobbyGameInfo.liveMockGameInfo(
                gameId,
                middleLayer.lobby.getIntegrationType(GameInfo.GameTechnology.LIVE)
            )
        }

        val navigator = this as? ICommonNavigator

        if (lobbyGame != null) {
            if (navigator != null) {
                val state = middleLayer.gameLayer.getGameState(lobbyGame)

                if (state == GameState.Installed) {
                    val params = LaunchGameParams(
                        gameId = gameId, isRealMode = true, gameInfo = lobbyGame,
                        analyticsParams = analyticsParams
                    )
                    navigator.runGame(params)
                } else {
                    // analyticsParams must hold the "{game_source}" key; otherwise the !! throws
                    // NullPointerException.
                    navigator.showGameDetails(lobbyGame, analyticsSource = analyticsParams["{game_source}"]!!)
                }
            }
        } else {
            navigator?.goToMainScreen()
        }
    }

    // addToBackStack picks add or replace; both paths check the network first.
    override fun openKambiSportsWrapper(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        val sportsWrapperFragment = KambiSportsWrapperFragment.create()

        if (addToBackStack) {
            addFragment(sportsWrapperFragment, backStackName, needConnection = true, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(sportsWrapperFragment, needConnection = true, showTransitionAnimation = showTransitionAnimation)
        }
    }

    // Stores a copy of the parameters before the age check, so a later retry reuses them
    // unchanged. A demo launch that still needs age verification is parked and the confirm dialog
    // shown; real mode and already verified demo launches run at once.
    override fun runGameWithParams(gameParams: LaunchGameParams) {
        lastLaunchGameParams = gameParams.copy()

        if (!gameParams.isRealMode && middleLayer.temporaryAgeVerification.needToVerify()) {
            middleLayer.temporaryAgeVerification.setGameParams(gameParams)
            middleLayer.lobby.commonDialogs.showConfirmAgeDialog(this)
        } else {
            middleLayer.runGame(this, gameParams)
        }
    }

    // Does nothing when no launch is stored. A non-null skipBrokenGameCheck overwrites the stored
    // flag in place before relaunching, and runGameWithParams then stores a fresh copy.
    override fun runGameWithLastLaunchGameParams(skipBrokenGameCheck: Boolean?) {
        lastLaunchGameParams?.let {
            skipBrokenGameCheck?.let { skip -> it.skipBrokenGameCheck = skip }
            runGameWithParams(it)
        }
    }

    // Added on top with the given back stack name; no network check.
    override fun showGameManagementScreen(withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        addFragment(
            GameManagementManualFragment.newInstance(withBack),
            backStackName,
            showTransitionAnimation = showTransitionAnimation
        )
    }

    // Play builds open the MORE_APPS_PLAY page; other builds add the native MoreAppsFragment.
    override fun showMoreAppsScreen() {
        if (AppUtils.isGooglePlayBuild(this)) {
            openImsPage(UrlType.MORE_APPS_PLAY, "")
        } else {
            addFragment(MoreAppsFragment.newInstance())
        }
    }

    fun showGameManagementAutoScreen() {
        addFragment(GameManagementAutoFragment.newInstance())
    }

    // With web forgot password on, the FORGOT URL opens in its configured mode and native pages
    // get a titled ExternalPageFragment. Otherwise the native form opens and needs a connection.
    override fun showForgotPasswordScreen(gameInfo: GameInfo?, userName: String?) {
        if (middleLayer.repository.licenseeSettings.isWebForgotPasswordEnabled) {
            Utils.openUrlWithMode(
                this,
                middleLayer.getUrls,
                UrlType.FORGOT.id,
                middleLayer.repository.licenseeSettings.clientType,
                openNative = { url, scope, extPageName ->
                    addFragment(ExternalPageFragment.builder()
                        .withTitle(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"))
                        .withUrl(url)
                        .withPageName(extPageName)
                        .withScope(scope ?: FragmentScope.NOT_SPECIFIED)
                        .noSubHeader().noSearch().build())
                }
            )
        } else {
            // gameInfo and userName go to the native form, which may prefill them.
            addFragment(ForgotPasswordFragment.newInstance(gameInfo, userName), needConnection = true)
        }
    }

    // Hook for subclasses; the ProcessDeepLink menu action passes its URL here.
    open fun handleDeepLinkFromString(link: String) {
        // do nothing
    }

    override fun lockBackButton(isLocked: Boolean) {
        isBackButtonLocked = isLocked
    }

    // Supplies the context that WebviewPermissionHandler asks for.
    override fun getContext(): Context = this

    // Scheme URLs open without a URL provider, so the string is used as given.
    override fun handleWebViewScheme(url: String) {
        Utils.openUrlWithMode(this, null, url, repository.licenseeSettings.clientType)
    }

    // Maps a menu item's action type to a screen; a null action or a type with no case does
    // nothing.
    override fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?) {
        when (menuItemStyle.menuItemWrapperAction?.actionType) {
            ActionType.Home -> openHome(addToBackStack = false)
            // My Games always goes onto the back stack with a back button.
            ActionType.OpenMyGames -> openMyGames(addToBackStack = true, withBack = true)
            ActionType.OpenBingoLobby -> showBingoLobby()
            ActionType.OpenSportsWrapper -> openKambiSportsWrapper()
            ActionType.OpenChat -> openChat()
            ActionType.OpenSettings -> {
                addFragment(SettingsFragment.newInstance(), backStackName)
            }
            ActionType.Logout -> showLogoutConfirmationDialog()
            ActionType.ShareApp -> showShareDialog()
            ActionType.OpenGameManagement -> {
                showGameManagementScreen(true, backStackName)
            }
            ActionType.OpenGameManagementAutomatically -> {
                showGameManagementAutoScreen()
            }
            ActionType.OpenAbout -> {
                showAboutScreen()
            }
            ActionType.OpenAccount ->
                showMyAccount(menuItemStyle)

            ActionType.OpenForgotPassword -> showForgotPasswordScreen(null, null)
            ActionType.VirtualCard -> showVirtualCardDialog()
            // On Play builds both actions open the item's URL as an external page with a back
            // button; other builds call showMoreAppsScreen.
            ActionType.OpenMoreApps,
            ActionType.OpenExternalAppsScreen ->
                if (AppUtils.isGooglePlayBuild(this)) {
                    showExternalPage(menuItemStyle, backStackName, true)
                } else {
                    showMoreAppsScreen()
                }
            ActionType.OpenUrl -> {
                showExternalPage(menuItemStyle, backStackName, true)
            }
            ActionType.OpenPromotions -> {
                openPromotion(menuItemStyle)
            }
            ActionType.OpenMenu -> {
                showMenuFragment(menuItemStyle, true, true)
            }
            ActionType.OpenMore -> {
                showMenuFragment(menuItemStyle, false, screenName = "more")
            }
            // A guest is sent to login with OpenDeposit as the after-login action, so the cashier
            // can open after login.
            ActionType.OpenCashier -> {
                if (middleLayer.userService.userState.isLoggedIn) {
                    showDeposit()
                } else {
                    showLogin(loginAction = OpenDeposit)
                }
            }
            // Only acts when the action carries a URL.
            ActionType.ProcessDeepLink -> {
                menuItemStyle.menuItemWrapperAction?.url?.let { handleDeepLinkFromString(it) }
            }
            else -> {}
        }
    }

    // Resolves the URL on the IO dispatcher, then opens it on the main thread. A null title
    // becomes empty, and an exception from the lookup is caught so nothing opens.
    override fun openImsPage(urlType: UrlType, title: String?) {
        lifecycleScope.launch {
            try {
                val url = withContext(Dispatchers.IO + Job()) {
                    middleLayer.getUrls.getUrl(urlType.id)
                }
                openUrl(ExternalPageParams(url, title ?: ""), false)
            } catch (e: Exception) {
            }
        }
    }

    // Three routes: pages that hide engagement messages go straight to the lobby as a copy,
    // deposit URLs go to showDeposit, and the rest open in their configured mode, with native
    // pages added as ExternalPageFragment with a back button.
    override fun openUrl(pageParams: ExternalPageParams, noHeader: Boolean) {
        if (pageParams.hideIMSEngagementMessages) {
            middleLayer.lobby.openUrl(this, pageParams.copy())
        } else if (middleLayer.getUrls.isDepositUrl(pageParams.url)) {
            showDeposit()
        } else {
            Utils.openUrlWithMode(
                this,
                middleLayer.getUrls,
                pageParams.url,
                repository.licenseeSettings.clientType,
                params = pageParams.urlParams.toMap(),
                openNative = { url, scope, pageName ->
                    addFragment(
                        ExternalPageFragment.builderWithBack()
                            .withTitle(pageParams.title)
                            .withUrl(url)
                            .withPageName(pageName)
                            .withScope(scope ?: FragmentScope.NOT_SPECIFIED)
                            .build()
                    )
                }
            )
        }
    }

    // Strings starting with http go through openUrlWithMode in Browser mode. Anything else is sent
    // to the default browser app through a main selector intent carrying the URI, and any
    // exception, such as a missing browser, is caught.
    override fun openUrlInBrowser(url: String) {
        try {
            if (url.startsWith("http")) {
                Utils.openUrlWithMode(
                    this,
                    null,
                    url,
                    repository.licenseeSettings.clientType,
                    UrlsMapping.OpenMode.Browser
                )
            } else {
                startActivity(
                    Intent.makeMainSelectorActivity(
                        Intent.ACTION_MAIN,
                        Intent.CATEGORY_APP_BROWSER
                    ).apply { data = Uri.parse(url) }
                )
            }
        } catch (e: Exception) {
        }
    }

    // Does nothing without a connection, since checkConnection has already shown its alert. The
    // licensee's chat type then picks browser, native fragment or external page; any other type
    // does nothing.
    override fun openChat() {
        if (!checkConnection()) {
            return
        }
        when (middleLayer.repository.configs.licenseeSettings.chat.type) {
            // The live agent chat URL is fetched on IO and opened in the browser; a failed fetch
            // opens nothing.
            ChatType.LIVE_AGENT -> lifecycleScope.launch {
                try {
                    val chatUrl = withContext(Dispatchers.IO + Job()) {
                        middleLayer.getUrls.getUrl(UrlType.EXTERNAL_CHAT.id)
                    }
                    openUrlInBrowser(chatUrl)
                } catch (e: Exception) {
                }
            }
            // Positional arguments: back stack name CHAT_FRAGMENT_STACK_NAME, popStack true and
            // needConnection true. Opening chat again removes the fragments above an existing
            // chat, and that chat itself, before the new one is added.
            ChatType.BRALEVO -> addFragment(ChatFragment.newInstance(), CHAT_FRAGMENT_STACK_NAME, true, true)
            ChatType.EXTERNAL -> {
                // The EXTERNAL_CHAT type id goes in the URL slot with the deposit button turned
                // off; openUrl passes it on to openUrlWithMode.
                openUrl(
                    ExternalPageParams(
                        UrlType.EXTERNAL_CHAT.id,
                        I18N.get("LOBBY_CHAT_WINDOW_HEADER_TITLE"),
                        noDeposit = true
                    ),
                    true
                )
            }
            else -> {}
        }
    }

    // No-op here.
    override fun launchApp(setValue: Boolean) {
    }

    // Popups are placed through this activity's own fragment manager.
    override fun provideFragmentManager(): FragmentManager = supportFragmentManager

    override fun canShowDialog(): Boolean = true

    // Returns true when online. Offline, it returns false and, only while resumed, shows an alert
    // with requestId 1 whose buttons reach the reconnection case of onAlertButtonClicked.
    fun checkConnection(messageOnError: String = I18N.get("LOBBY_NO_INTERNET_MESSAGE")): Boolean {
        if (!AndroidUtils.hasConnection(this)) {
            if (resumed) {
                Alert.builder()
                    .requestId(1)
                    .message(messageOnError)
                    .show(supportFragmentManager, null)
            }
            return false
        }
        return true
    }

    // requestId 105 has no case in onAlertButtonClicked, so the button only closes the dialog.
    fun showErrorDialog(message: String?) {
        Alert.builder()
            .requestId(105)
            .message(message)
            .positiveButton(I18N.get("LOBBY_POPUP_YES"))
            .show(supportFragmentManager, "DialogError")
    }

    // requestId 103; onAlertButtonClicked logs out only when buttonType is 0.
    private fun showLogoutConfirmationDialog() {
        Alert.builder()
            .requestId(103)
            .message(I18N.get("LOBBY_LOGOUT_MESSAGE"))
            .negativeButton(I18N.get("LOBBY_POPUP_NO"))
            .positiveButton(I18N.get("LOBBY_MENU_LOGOUT"))
            .show(supportFragmentManager, "LogoutConfirmationDialog")
    }

    // The localized template is filled with the configured share path, parsed as HTML and sent as
    // EXTRA_TEXT through a chooser.
    fun shareApplication() {
        val intent = Intent(Intent.ACTION_SEND)
        val message = String.format(
            I18N.get("SHARE_DIALOG_INVITE_MESSAGE"),
            middleLayer.repository.defaultUrlsConfig.sharePath
        )
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message))
        intent.type = "text/html"
        startActivity(Intent.createChooser(intent, I18N.get("SHARE_DIALOG_INVITE_TITTLE")))
    }

    // Only when sharing is enabled. If the share style or its image is missing, the !! throws
    // NullPointerException.
    override fun showShareDialog() {
        if (repository.licenseeSettings.isShareEnabled) {
            val popupShareStyle = middleLayer.lobbyRepository.commonStyles.getConfigStyle("popup_shared:share_dialog")

            middleLayer.lobby.commonDialogs.showShareDialog(
                this,
                popupShareStyle?.getContentStyle("imageview:dialog_image")?.imageUrl!!
            )
        }
    }

    override fun showAboutScreen() {
        addFragment(AboutFragment.newInstance())
    }

    // Opens the My Account submenu only when the menu config defines that item. The localized
    // title is both the back stack name and the tag, so with popStack a second open first removes
    // the existing My Account screen.
    override fun showMyAccountFromHeader() {
        middleLayer.repository.menuConfig.lobbyMenuStyle
            ?.getMenuItemStyleById("menu_app_element:my_account")
            ?.let {
                showMenuFragment(
                    menuItemStyle = it,
                    addToBackStack = true,
                    withBackButton = true,
                    withMyAccountButton = false,
                    backStackName = I18N.get("LOBBY_MY_ACCOUNT_SCREEN_TITLE"),
                    screenName = I18N.get("LOBBY_MY_ACCOUNT_SCREEN_TITLE"),
                    showTransitionAnimation = true
                )
            }
    }

    // Builds a SubmenuFragment from the item. Adding uses popStack with backStackName as the tag;
    // replacing clears the whole back stack first.
    fun showMenuFragment(
        menuItemStyle: MenuItemWrapperStyle,
        addToBackStack: Boolean,
        withBackButton: Boolean = false,
        withMyAccountButton: Boolean = true,
        backStackName: String? = null,
        screenName: String? = null,
        showTransitionAnimation: Boolean = true
    ) {
        val fragment = SubmenuFragment.newInstance(
            menuItemStyle.name,
            menuItemStyle,
            false,
            withBackButton = withBackButton,
            withMyAccountButton = withMyAccountButton,
            screenName = screenName
        )

        if (addToBackStack) {
            addFragment(fragment, backStackName, popStack = true, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(fragment, showTransitionAnimation = showTransitionAnimation)
        }
    }

    // Only acts when the item has a URL. Deposit URLs go to the deposit flow; other URLs open in
    // their configured mode, and native pages are built with or without a back button.
    override fun showExternalPage(
        menuItemStyle: MenuItemWrapperStyle,
        backStackName: String?,
        withBack: Boolean,
        showTransitionAnimation: Boolean
    ) {
        menuItemStyle.menuItemWrapperAction?.url?.let { url ->
            val isDepositAction = menuItemStyle.id == "deposit_button"
            // A missing item name gives an empty title.
            val screenTitle = menuItemStyle.name?.let { I18N.get(it) } ?: ""

            if (middleLayer.getUrls.isDepositUrl(url)) {
                // handled by deposit process
                showDeposit()
            } else {
                Utils.openUrlWithMode(
                    this,
                    middleLayer.getUrls,
                    url,
                    middleLayer.repository.licenseeSettings.clientType,
                    openNative = { pageUrl, scope, pageName ->
                        val builder = (if (withBack) ExternalPageFragment.builderWithBack() else ExternalPageFragment.builder())
                            .withTitle(screenTitle)
                            .withUrl(pageUrl)
                            .withPageName(pageName)
                            .withScope(scope ?: FragmentScope.NOT_SPECIFIED)
                        addFragment(
                            (if (isDepositAction) builder.noDepositButton() else builder).build(),
                            backStackName,
                            showTransitionAnimation = showTransitionAnimation
                        )
                    }
                )
            }
        }
    }

    // A connection is required only when the action has a URL.
    override fun openPromotion(menuItemStyle: MenuItemWrapperStyle, addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        val lobbyAction = menuItemStyle.menuItemWrapperAction
        val fragment = PromotionTabsFragment.newInstance(lobbyAction)
        val needConnection = lobbyAction?.url != null

        if (addToBackStack) {
            addFragment(fragment, backStackName, needConnection = needConnection, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(fragment, needConnection = needConnection, showTransitionAnimation = showTransitionAnimation)
        }
    }

    // Add or replace by flag; no network check.
    override fun showBingoLobby(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        val fragment = BingoLobbyFragment.newInstance()

        if (addToBackStack) {
            addFragment(fragment, backStackName, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(fragment, showTransitionAnimation = showTransitionAnimation)
        }
    }

    // withBack goes to MyGamesFragment; add or replace by flag.
    override fun openMyGames(addToBackStack: Boolean, withBack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        val fragment = MyGamesFragment.newInstance(withBack)

        if (addToBackStack) {
            addFragment(fragment, backStackName, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(fragment, showTransitionAnimation = showTransitionAnimation)
        }
    }

    // Engagement messages are never skipped unless a subclass overrides this.
    override fun skipMessageProcessing(): Boolean = false

    override fun shouldSkipMessage(): Boolean = false

    // Simple add: removes the current popup, then pushes the fragment unnamed and untagged. This
    // path does not check resumed.
    fun addFragment(
        fragment: Fragment,
        needConnection: Boolean = false,
        showTransitionAnimation: Boolean = true
    ) {
        addFragmentToContainer(fragmentContainerId, fragment, findFragmentToRemove(), needConnection, showTransitionAnimation)
    }

    // Full add. The tag defaults to backStackName, and popStack first removes everything down to
    // the fragment carrying that tag.
    open fun addFragment(
        fragment: Fragment,
        backStackName: String?,
        popStack: Boolean = false,
        needConnection: Boolean = false,
        tag: String? = null,
        showTransitionAnimation: Boolean = true
    ) {
        addFragmentToContainer(
            fragmentContainerId,
            fragment,
            findFragmentToRemove(),
            backStackName,
            popStack,
            needConnection,
            tag,
            showTransitionAnimation
        )
    }

    // Defaults clear the whole back stack. force lets the replace run while the activity is
    // paused.
    fun replaceFragment(
        fragment: Fragment,
        force: Boolean = false,
        popStack: Boolean = true,
        needConnection: Boolean = false,
        showTransitionAnimation: Boolean = true
    ) {
        replaceFragmentInContainer(fragmentContainerId, fragment, findFragmentToRemove(), popStack, needConnection, force, showTransitionAnimation)
    }

    // Popup adds never remove another fragment first and never animate differently from the
    // default.
    fun addPopupFragment(fragment: Fragment) {
        addFragmentToContainer(popupFragmentContainerId, fragment, null, false)
    }

    fun addPopupFragment(fragment: Fragment, needConnection: Boolean) {
        addFragmentToContainer(popupFragmentContainerId, fragment, null, needConnection)
    }

    fun addPopupFragment(
        fragment: Fragment,
        backStackName: String?,
        popStack: Boolean,
        needConnection: Boolean,
        tag: String? = null
    ) {
        addFragmentToContainer(popupFragmentContainerId, fragment, null, backStackName, popStack, needConnection, tag)
    }

    // Clears the back stack and needs no connection. It is not forced, so it is dropped while
    // paused.
    fun replacePopupFragment(fragment: Fragment) {
        replaceFragmentInContainer(popupFragmentContainerId, fragment, null, true, false, false)
    }

    fun replacePopupFragment(fragment: Fragment, popStack: Boolean, needConnection: Boolean) {
        replaceFragmentInContainer(popupFragmentContainerId, fragment, null, popStack, needConnection, false)
    }

    // The popup container's current fragment, unless it is absent, not added or a ToasterDialog.
    // Toasts therefore stay visible when a new screen opens.
    private fun findFragmentToRemove(): Fragment? {
        val fragment = supportFragmentManager.findFragmentById(popupFragmentContainerId)
        return if (fragment == null || !fragment.isAdded || fragment is ToasterDialog) null else fragment
    }

    // Enter slides in, exit fades out, pop enter fades in and pop exit slides out.
    private fun getAnimatedTransaction(): FragmentTransaction =
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in,
                R.anim.alpha_from_one_to_zero,
                R.anim.alpha_from_zero_to_one,
                R.anim.slide_out
            )

    // Checks the network only when asked and ignores resumed. The fragment is always pushed as an
    // unnamed back stack entry.
    private fun addFragmentToContainer(
        @IdRes containerId: Int,
        fragment: Fragment,
        fragmentToRemove: Fragment?,
        needConnection: Boolean,
        showTransitionAnimation: Boolean = true
    ) {
        if (!needConnection || checkConnection()) {
            if (fragmentToRemove != null) {
                // The popup is removed in its own commit, outside the back stack, so pressing Back
                // does not bring it back.
                supportFragmentManager.beginTransaction().remove(fragmentToRemove).commit()
            }
            val transaction = if (showTransitionAnimation) {
                getAnimatedTransaction()
            } else {
                supportFragmentManager.beginTransaction()
            }
            transaction.setReorderingAllowed(true)
            transaction.add(containerId, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    // Guards run in order: a paused activity drops the request, then a required connection is
    // checked. Login fragments get the cannot-connect message and all others the no-internet
    // message.
    private fun addFragmentToContainer(
        @IdRes containerId: Int,
        fragment: Fragment,
        fragmentToRemove: Fragment?,
        backStackName: String?,
        popStack: Boolean,
        needConnection: Boolean,
        tag: String? = null,
        showTransitionAnimation: Boolean = true
    ) {
        if (!resumed) {
            return
        }
        if (needConnection) {
            val message = if (fragment is BaseLoginFragment<*, *>) {
                I18N.get("LOBBY_RECONNECTION_CANNOT_CONNECT")
            } else {
                I18N.get("LOBBY_NO_INTERNET_MESSAGE")
            }
            if (!checkConnection(message)) {
                return
            }
        }
        var removableFragment = fragmentToRemove
        // An explicit tag wins; otherwise the back stack name doubles as the fragment tag.
        val fragmentTag = tag ?: backStackName
        // Only when some fragment carries the tag, fragments are removed from the top down, that
        // one included, each in its own commit off the back stack. Example: Main, Chat, Settings
        // with chatFragment reopened removes Settings, then Chat. With a null tag, the first
        // fragment added without a tag counts as a match.
        if (popStack) {
            // Remove fragments from the top down to the one with the same tag
            if (supportFragmentManager.getFilteredFragments().reversed().any { it.tag == fragmentTag }) {
                for (stackFragment in supportFragmentManager.getFilteredFragments().reversed()) {
                    supportFragmentManager.beginTransaction().remove(stackFragment).commit()
                    if (stackFragment.tag == fragmentTag) {
                        break
                    }
                }
            }
            // The loop above may have removed the popup already, so it is dropped from this
            // transaction.
            if (removableFragment != null && !removableFragment.isAdded) {
                removableFragment = null
            }
        }
        val transaction = if (showTransitionAnimation) {
            getAnimatedTransaction()
        } else {
            supportFragmentManager.beginTransaction()
        }
        transaction.setReorderingAllowed(true)
        // Tagging here is what lets a later popStack call with the same name find this fragment.
        transaction.add(containerId, fragment, fragmentTag)
        if (removableFragment != null) {
            transaction.remove(removableFragment)
        }
        transaction.addToBackStack(backStackName)
        transaction.commit()
    }

    // Checks the network first, then resumed; force overrides only the pause check.
    private fun replaceFragmentInContainer(
        @IdRes containerId: Int,
        fragment: Fragment,
        fragmentToRemove: Fragment?,
        popStack: Boolean,
        needConnection: Boolean,
        force: Boolean,
        showTransitionAnimation: Boolean = true
    ) {
        if (needConnection && !checkConnection()) {
            return
        }
        if (!resumed && !force) {
            return
        }
        var removableFragment = fragmentToRemove
        if (popStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously, before
            // the replace.
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The popup may have gone with the popped entries, so it is no longer removed here.
            if (removableFragment != null && !removableFragment.isAdded) {
                removableFragment = null
            }
        }
        val transaction = if (showTransitionAnimation) {
            getAnimatedTransaction()
        } else {
            supportFragmentManager.beginTransaction()
        }
        transaction.setReorderingAllowed(true)
        transaction.replace(containerId, fragment)
        if (removableFragment != null) {
            transaction.remove(removableFragment)
        }
        // Runs synchronously and tolerates state loss. The replace is not added to the back stack,
        // so the new fragment becomes the root.
        transaction.commitNowAllowingStateLoss()
    }

    // Pending transactions run first so the stack reflects every queued change. Returns false when
    // neither a main screen nor a sports wrapper is in the stack; otherwise it queues one pop for
    // each fragment above the first such fragment from the top. Example: Main, Search, Details
    // gives two pops.
    fun popToMainScreen(): Boolean {
        supportFragmentManager.executePendingTransactions()
        if (!supportFragmentManager.isMainScreenInBackStack() && !supportFragmentManager.isSportsWrapperFragment()) {
            return false
        }
        for (fragment in supportFragmentManager.getFilteredFragments().reversed()) {
            if (fragment is MainScreenFragment || fragment is MainScreenWithTabsFragment ||
                fragment is BaseSportsWrapperFragment
            ) {
                return true
            }
            supportFragmentManager.popBackStack()
        }
        // Also returns true when the loop finds no matching fragment.
        return true
    }

    // Dismisses every tracked alert that is not already being removed and is not marked to survive
    // logout; openHome calls this first.
    fun removeAllAlertDialogFragments() {
        for (alert in fragmentManagerHelper.getAllFragmentsByType(AlertDialogFragmentSupport::class.java)) {
            if (!alert.isRemoving && !alert.isAlertSurvivesLogout) {
                alert.dismissAllowingStateLoss()
            }
        }
    }

    // Scans from the newest fragment and removes only the last instance of the class, allowing
    // state loss.
    fun removeLastTargetFragment(fragmentClass: Class<*>) {
        val fragments = fragmentManagerHelper.getAllFragmentsByManager(supportFragmentManager)
        for (i in fragments.indices.reversed()) {
            val fragment = fragments[i]
            if (fragmentClass.isInstance(fragment)) {
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                return
            }
        }
    }

    // Refreshes the time bar. The session timer starts from the locally stored start time and is
    // overwritten by the server start time when the timer is server based. The clock offset is
    // fetched only when the licensee setting and the user setting are both on and a user is logged
    // in; every other case resets it to a default ServerTimeOffsetInfo.
    fun checkServerTimeSetting() {
        timeStatusBarView?.setSessionTimerState(userService.userState.isLoggedIn, userService.lastUserSessionStartTime)
        timeStatusBarView?.setVisibility(middleLayer.repository.regulationConfig.panelConfig, userService.userState.isLoggedIn)
        if (userService.userState.isLoggedIn &&
            middleLayer.repository.regulationConfig.panelConfig.timer.isTimeBasedOnServer
        ) {
            // Runs after the local state is set, so the bar shows the local time until the server
            // answer arrives.
            lifecycleScope.launch {
                val sessionStartTime = withContext(Dispatchers.IO + Job()) {
                    userService.getServerSessionStartTime()
                }
                timeStatusBarView?.setSessionTimerState(true, sessionStartTime)
            }
        }

        // server time enabled in the status bar config
        if (middleLayer.repository.configs.licenseeSettings.statusBar.isServerTimeEnabled) {
            // server time enabled in the user settings
            if (settings.isServerTimeEnabled) {
                // when user is logged in
                if (userService.userState.isLoggedIn) {
                    lifecycleScope.launch {
                        val timeOffsetInfo = withContext(Dispatchers.IO + Job()) {
                            userService.getServerTimeOffset()
                        }
                        timeStatusBarView?.setTimeOffset(timeOffsetInfo)
                    }
                    // Returning skips the reset below, so the earlier offset stays until the fetch
                    // completes.
                    return
                }
            }
        }
        timeStatusBarView?.setTimeOffset(ServerTimeOffsetInfo())
    }

    // The comparator treats states with the same isLoggedIn as equal, so only login and logout
    // reach checkServerTimeSetting. flowOn moves only the upstream to IO; onEach runs in
    // lifecycleScope, and catch ends a flow silently on error.
    private fun observeServerTimeSetting() {
        // this flow is for login logout events
        userService
            .userStateFlow
            .distinctUntilChanged { old, new -> old.isLoggedIn == new.isLoggedIn }
            .flowOn(Dispatchers.IO)
            .onEach { checkServerTimeSetting() }
            .catch { }
            .launchIn(lifecycleScope)

        // this flow is for server time setting On/Off
        settings.observeChanges("isServerTimeEnabled")
            .flowOn(Dispatchers.IO)
            .onEach { checkServerTimeSetting() }
            .catch { }
            .launchIn(lifecycleScope)
    }

    // With an external cashier and a connection, the URL for depositUrlType is fetched on IO and
    // opened in the browser, and nothing else runs. Otherwise the native cashier submenu or an
    // in-app deposit page opens.
    fun showDeposit(depositUrlType: UrlType, screenTitle: String) {
        if (repository.configs.licenseeSettings.isExternalCashier && checkConnection()) {
            lifecycleScope.launch {
                try {
                    val depositUrl = withContext(Dispatchers.IO + Job()) {
                        middleLayer.getUrls.getUrl(depositUrlType.id)
                    }
                    openUrlInBrowser(depositUrl)
                } catch (e: Exception) {
                }
            }
            return
        }
        val middleRepository = middleLayer.repository
        if (middleRepository.licenseeSettings.isNativeCashierSubmenuEnabled) {
            // requireNotNull throws IllegalArgumentException when the native cashier submenu is
            // enabled but no submenu style is configured.
            val menuStyle = requireNotNull(middleRepository.menuConfig.cashierSubmenuStyle)
            addFragment(SubmenuFragment.newInstance(null, menuStyle, isSubmenu = true))
        } else {
            // The page scope is ignored here, and the deposit page opens without deposit or search
            // buttons.
            Utils.openUrlWithMode(
                this,
                middleLayer.getUrls,
                depositUrlType.id,
                middleRepository.licenseeSettings.clientType,
                openNative = { url, _, pageName ->
                    addFragment(ExternalPageFragment.builderWithBack()
                        .withTitle(screenTitle)
                        .withUrl(url)
                        .withPageName(pageName)
                        .noDepositButton()
                        .noSearch()
                        .build())
                }
            )
        }
    }

    // The repository's search mode picks between the two search fragments.
    fun isGamePreviewSearch(): Boolean {
        return middleLayer.gamesRepository.searchMode == SearchMode.WITH_GAMES_PREVIEW
    }

    fun createSearchFragment(): SearchFragment {
        return if (isGamePreviewSearch()) {
            SearchWithGamesPreviewFragment.newInstance()
        } else {
            SearchFragment.newInstance()
        }
    }

    // The preset search text goes to whichever search fragment the search mode picks.
    fun createSearchFragment(searchText: String?): SearchFragment {
        return if (isGamePreviewSearch()) {
            SearchWithGamesPreviewFragment.newInstance(searchText)
        } else {
            SearchFragment.newInstance(searchText)
        }
    }

    // A fixed categories bar gives the tabs variant. Otherwise search is hidden unless the filter
    // mode is FILTERS.
    fun createMainScreenFragment(): Fragment {
        val fixedCategories = middleLayer.lobbyRepository.content.fixedCategoriesBar()
        val noSearch = middleLayer.gamesRepository.filterMode != FilterMode.FILTERS

        return if (fixedCategories) {
            MainScreenWithTabsFragment.newInstance()
        } else {
            val builder: HeaderFragment.Builder<MainScreenFragment> =
                MainScreenFragment.Builder()

            if (noSearch) {
                builder.noSearch()
            }

            builder.build()
        }
    }

    // Clears the stack and both containers, then installs the fragments in order. The first
    // becomes the root, and each later one replaces the previous one and is pushed. Example: A, B,
    // C shows C, Back shows B, Back shows A.
    fun replaceAllFragments(vararg fragments: Fragment) {
        val fragmentManager = supportFragmentManager
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val container = fragmentManager.findFragmentById(fragmentContainerId)
        if (container != null) {
            // The main container is emptied synchronously; the popup removal below is only queued.
            fragmentManager.beginTransaction().setAllowOptimization(true).remove(container).commitNow()
        }
        val popup = fragmentManager.findFragmentById(popupFragmentContainerId)
        if (popup != null) {
            fragmentManager.beginTransaction().setAllowOptimization(true).remove(popup).commit()
        }
        for (fragmentPosition in fragments.indices) {
            val fragment = fragments[fragmentPosition]
            val fragmentTransaction =
                fragmentManager.beginTransaction().setAllowOptimization(true)
                    .replace(fragmentContainerId, fragment)
            if (fragmentPosition > 0) {
                fragmentTransaction.replace(fragmentContainerId, fragment).addToBackStack(null)
            }
            fragmentTransaction.commit()
        }
    }

    // Fetches the virtual card on IO, then shows it in the common virtual card dialog.
    private fun showVirtualCardDialog() {
        lifecycleScope.launch {
            val virtualCard = withContext(Dispatchers.IO + Job()) {
                userService.getVirtualCard()
            }
            middleLayer.lobby.commonDialogs.showVirtualCardDialog(this@BaseActivity, virtualCard)
        }
    }

    // No-op here; subclasses may override it.
    override fun showAutoLogin(userName: String?, password: String?, token: String?, identifier: String?, bundle: Bundle?) {
    }

    // Closes alerts first, unless they are marked to survive logout. The replace path is forced,
    // so going home works even while paused and leaves the main screen as the only entry.
    override fun openHome(addToBackStack: Boolean, backStackName: String?, showTransitionAnimation: Boolean) {
        removeAllAlertDialogFragments()

        if (addToBackStack) {
            addFragment(createMainScreenFragment(), backStackName, showTransitionAnimation = showTransitionAnimation)
        } else {
            replaceFragment(createMainScreenFragment(), force = true, showTransitionAnimation = showTransitionAnimation)
        }
    }

    /** The header's login button: a login with nothing to do after it. */
    open fun showLogin() = showLogin(None)

    // No-op here; the cashier menu action and the no-argument overload call it.
    override fun showLogin(
        loginAction: AfterLoginAction,
        selectBottomNavigationItem: Boolean,
        backStackName: String?,
        showTransitionAnimation: Boolean
    ) {
    }

    // No-op here; the OpenAccount menu action calls it.
    override fun showMyAccount(
        menuItemStyle: MenuItemWrapperStyle?,
        selectBottomNavigationItem: Boolean,
        backStackName: String?,
        showTransitionAnimation: Boolean
    ) {
    }

    // No-op here; subclasses may override it.
    override fun showSearch() {
        // Do nothing by default
    }

    // Only button 107 confirms. A parked game runs first, then the temporary verification is
    // marked done; any other button leaves both unchanged.
    fun onConfirmAgeAlertClick(buttonType: Int) {
        if (buttonType == 107) {
            middleLayer.temporaryAgeVerification.gameParams?.let {
                middleLayer.runGame(this, it)
            }
            middleLayer.temporaryAgeVerification.setVerified()
        }
    }

    companion object {
        /**
         * Back stack name and tag for the native chat screen, so repeated opens replace the
         * existing chat.
         */
        const val CHAT_FRAGMENT_STACK_NAME = "chatFragment"
        /**
         * Bundle key under which onSaveInstanceState and onCreate store and restore
         * lastLaunchGameParams.
         */
        const val LAST_LAUNCH_GAME_PARAMS_KEY = "last_launch_game_params_key"
    }
}
