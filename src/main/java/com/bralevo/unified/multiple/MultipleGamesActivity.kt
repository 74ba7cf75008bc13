/*
 * Hosts one game at a time as a fragment in the game container and connects it to a presenter, a
 * model and the shared lobby services. onCreate reads the LaunchGameParams extra, builds the model
 * and presenter, and starts the presenter only on a fresh launch; the presenter then calls
 * openGame, which swaps in the fragment chosen by engine type. Lifecycle calls are forwarded to
 * the presenter, the reconnection manager and the waiting-messages manager. Dialog button results
 * arrive through onAlertButtonClicked, and activity results through onActivityResult; both route
 * to the presenter, the lobby or the current game fragment, which is looked up by tag. Every exit
 * goes through close, which lets the fragment finish, tells the presenter, sets the result and
 * then finishes.
 */
package com.bralevo.unified.multiple

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.bralevo.app.AppStateAwareActivity
import com.bralevo.gameplatform.component.GameContextProvider
import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.busy.BusyManager
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.dialogs.AlertCheckBoxListener
import com.bralevo.unified.commons.dialogs.AlertUrlListener
import com.bralevo.unified.commons.dialogs.PopupContainerProvider
import com.bralevo.unified.commons.game.GameContract
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import com.bralevo.unified.commons.transit.TransitAction
import com.bralevo.unified.commons.webkit.DepositNavigator
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.html.R
import com.bralevo.unified.html.game.HtmlGameBingoFragment
import com.bralevo.unified.html.game.HtmlGameFragment
import com.bralevo.unified.notifications.ServerNotificationBlocker
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.Locale

class MultipleGamesActivity : AppStateAwareActivity(), GameWrapper, GameContract.Navigator, MultipleGamesContract.View,
    AlertButtonListener,
    AlertCheckBoxListener,
    AlertUrlListener, IMSEngagementMessagesListener, GameLauncher, ReconnectionManager.ReconnectionListener,
    ExternalPageNavigator,
    DepositNavigator, IWindowSessionManager.BonusListener, PopupContainerProvider {

    companion object {
        const val REQUEST_CODE_GAME_DETAILS = 1000
        const val GAME_ADVISOR_REQUEST_CODE = 2
        const val LOGIN_REQUEST_CODE = 1
        const val KEY_GA_CLOSE_ON_RETURN = "ga_close_on_return"
        const val GAME_INFO = "GAME_INFO"
        const val REAL_MODE = "REAL_MODE"
        /**
         * One BusyManager held in the companion, so it is shared by every instance of this
         * activity; the busyManager override returns it, and openUrl reads per-game busy state
         * from it.
         */
        val busyManager = BusyManager()

        const val KEY_DATA_TRANSIT_ACTION = "data_toaster_transit_action"
        const val REQUEST_CODE_NEW_GAME_DETAILS = 5674589
        const val KEY_DATA = "data_info"
        const val KEY_DATA_IS_BROKEN_GAME = "is_broken_game"
        /**
         * Fragment tag used both when the game fragment is added and when it is looked up, so
         * those two steps find the same fragment.
         */
        const val GAME_FRAGMENT = "gameFragment"

        /**
         * Packs the launch parameters under "gameParamsResult"; onCreate reads them back from that
         * same key and fails without them.
         */
        fun createIntent(
            context: Activity,
            params: LaunchGameParams,
        ): Intent {
            val intent: Intent = Intent(context, MultipleGamesActivity::class.java)
            intent.putExtra("gameParamsResult", params)
            return intent
        }
    }

    /**
     * Pairs the container view with the fragment tag; showGameFragment replaces into gameView.id
     * under tag, and getGameFragment searches by the same tag.
     */
    data class LayoutWrapper(var gameView: View, var tag: String)

    var brandName: String? = null
    /**
     * Set to true by openGame and never reset here; onReconnected reads it to choose between
     * restarting the activity and forwarding to the fragment.
     */
    var isAnyGameOpened: Boolean = false

    override val busyManager: BusyManager
        get() = MultipleGamesActivity.busyManager

    lateinit var model: MultipleGamesContract.Model
    lateinit var presenter: MultipleGamesContract.Presenter
    override lateinit var lobby: GamesLobbyInterface
    lateinit var gameLayout: LayoutWrapper
    lateinit var reconnectionManager: ReconnectionManager
    /**
     * Starts false and becomes true when openGame runs; gameOpenedFlow hands out this same flow to
     * other code.
     */
    var onGameOpenedStateFlow = MutableStateFlow(false)

    /**
     * Requires MultipleGamesPlatform to be initialized; otherwise lobby stays unassigned and its
     * first use below throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // lobby is assigned before super.onCreate, so it is already set for anything that
        // super.onCreate triggers.
        if (MultipleGamesPlatform.isInitialized()) {
            lobby = MultipleGamesPlatform.lobby
        }
        super.onCreate(savedInstanceState)
        // Passing Job() in the context makes that new job the coroutine's parent, so cancelling
        // lifecycleScope on destroy does not cancel this coroutine; the same pattern recurs
        // wherever the activity launches work on IO.
        lifecycleScope.launch(Dispatchers.IO + Job()) {
            runOnceGameOpenedIfDebuggable(this, Logger, this@MultipleGamesActivity) {
                lobby.showDebugWindow(supportFragmentManager)
            }
        }
        setContentView(R.layout.activity_multiple_games)
        // The extra must be present, as createIntent puts it; params!! throws a
        // NullPointerException when it is missing.
        val params: LaunchGameParams? = intent.getParcelableExtra("gameParamsResult")
        brandName = params?.brandName ?: ""
        val gameInfo = params!!.gameInfo
        val isRealMode: Boolean = params.isRealMode
        val skipBrokenGameCheck = params.skipBrokenGameCheck
        val skippedKriseCheck = params.skipKriseCheck
        val gameLayoutView = findViewById<View>(R.id.game_container)
        gameLayout = LayoutWrapper(gameLayoutView, GAME_FRAGMENT)
        lobby.applyGameSplashScreenBackgroundStyle(gameLayout.gameView)
        val regulationView = findViewById<LinearLayout>(R.id.regulation_top_panel_parent)
        // The regulation top panel is cleared on every create, including recreation after a
        // configuration change.
        regulationView.removeAllViews()
        // Model and presenter are built anew on every create, so any state they held before
        // recreation is not carried over.
        model = MultipleGamesModel(isRealMode, gameInfo, skipBrokenGameCheck, skippedKriseCheck)
        presenter = MultipleGamesPresenter(this, model, lobby, lifecycleScope)
        reconnectionManager = lobby.reconnectionManager
        // presenter.onCreate runs only on a fresh launch; after recreation from saved state, the
        // fragment manager restores the game fragment under the same tag, and the presenter is not
        // started again.
        if (savedInstanceState == null) {
            presenter.onCreate()
        }
    }

    /**
     * Converts the model's gameTechnology string, or null when no gameInfo is set, with
     * GameTechnology.fromString and returns its flag; skipMessageWSM and shouldSkipMessage use it.
     */
    fun getCanShowNativeIMSMessages(): Boolean {
        val gameTechnology =
            GameInfo.GameTechnology.fromString(model.gameInfo?.gameTechnology)
        return gameTechnology.canShowNativeIMSMessages
    }

    override fun switchGame(params: LaunchGameParams) {
        lobby.switchGame(this, params)
    }

    /**
     * Unverified users get the restriction dialog, and the activity closes with RESULT_CANCELED.
     * Verified users reach the presenter.
     */
    override fun launchGame(params: LaunchGameParams) {
        if (lobby.isUserVerified) {
            // A match is case-insensitive against the current gameId, or against externalGameId
            // when that is not null. For example, current gameId "ABC" and params.gameId "abc"
            // match, so a skip flag already set on the model is copied into the new params.
            if ((if (model.gameState.gameId.equals(
                    params.gameId,
                    ignoreCase = true
                )
            ) true else model.gameState.externalGameId != null && model.gameState.externalGameId.equals(
                params.gameId, ignoreCase = true))
            ) {
                if (model.isSkipBrokenGameCheck) {
                    params.skipBrokenGameCheck = true
                }
            }
            presenter.onLaunchGameInNewScreen(params)
        } else {
            lobby.showGameRestrictionDialog()
            closeForce()
        }
    }

    /**
     * The request is dropped while the current game is busy or in autoplay, according to the
     * shared busyManager. It goes through when there is no gameInfo or no id to check.
     */
    override fun openUrl(pageParams: ExternalPageParams, noHeader: Boolean) {
        val gameInfo = model.gameInfo
        gameInfo?.let {
            val gameId = it.id
            if (gameId != null) {
                val gameBusy = busyManager.forGame(gameId).busyFlow.value
                if (gameBusy.isBusy || gameBusy.isAutoplay) {
                    return
                }
            }
        }
        lobby.openUrl(this, pageParams)
    }

    override fun launchGameInNewActivity(params: LaunchGameParams) {
        var gameId = params.gameId;
        var gameInfo = params.gameInfo;
        // gameInfo.id, when gameInfo is present, takes precedence over params.gameId.
        gameId = if (gameInfo != null) gameInfo.id else gameId;
        if (lobby.isGameInstalled(gameId, params)) {
            lifecycleScope.launch(Dispatchers.IO + Job()) {
                launchGameOnOwnScreen(
                    this,
                    this@MultipleGamesActivity,
                    this@MultipleGamesActivity,
                    params,
                    this@MultipleGamesActivity
                )
            }
        } else {
            // Throws if analyticsParams has no "{game_source}" entry; the value is passed on as
            // the game source when the info page opens for a game that is not installed.
            val gameSource: String = params.analyticsParams["{game_source}"]!!
            lobby.openGameInfo(this, gameId, gameSource, false)
        }
    }

    override fun logOut() {
        lifecycleScope.launch(Dispatchers.IO + Job()) {
            logOutAndClose(
                this,
                Logger,
                this@MultipleGamesActivity,
                this@MultipleGamesActivity
            )
        }
    }

    override fun onGameStateChanged(isBusy: Boolean) {
        presenter.onGameStateChanged(isBusy)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        lobby.onConfigurationChanged(newConfig, this)
    }


    @get:IdRes
    override val popupFragmentContainerId: Int
        get() = R.id.popup_container

    /**
     * Routes a dialog result by requestId and then buttonType. Request ids that have no branch
     * here, and request 6, go to the current game fragment; nothing happens if no fragment is
     * attached.
     */
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {

        when (requestId) {
            // Reconnection dialog: buttons 101, 102 and 110 map to Retry, Close and CloseReLogin,
            // and any other button is ignored.
            1 -> when (buttonType) {
                101 -> reconnectionManager.onReconnectionDialogButtonClicked(
                    ReconnectionManager.DialogAction.Retry
                )

                102 -> reconnectionManager.onReconnectionDialogButtonClicked(
                    ReconnectionManager.DialogAction.Close
                )

                110 -> reconnectionManager.onReconnectionDialogButtonClicked(
                    ReconnectionManager.DialogAction.CloseReLogin
                )
            }

            2 -> reconnectionManager.onReconnectionDialogButtonClicked(
                ReconnectionManager.DialogAction.Ok
            )

            // The notification is required when extras exist; !! throws if the bundle lacks it.
            // Manually closed notifications are taken off the queue before acceptDialog, which is
            // told whether button 105 was pressed.
            3 -> {
                if (extras != null) {
                    val key = WindowSessionNotification.BUNDLE_KEY
                    val windowSessionNotification =
                        (if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                            extras.getParcelable(
                                key,
                                WindowSessionNotification::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getParcelable<WindowSessionNotification>(key)
                        })!!
                    if (windowSessionNotification.isManualClose) {
                        lobby.windowSessionManager.removeCurrentNotificationFromQueue()
                    }
                    lobby.windowSessionManager.acceptDialog(buttonType == 105, windowSessionNotification)
                }
            }

            5 -> lobby.waitingMessagesManager.onAlertDialogClosed()
            6 -> getGameFragment()?.onAlertButtonClicked(
                requestId, buttonType, extras
            )

            // Only button 107 confirms logout; other buttons leave the session as it is.
            7 -> if (buttonType == 107) {
                lifecycleScope.launch(Dispatchers.IO + Job()) {
                    onLogoutConfirmed(
                        this,
                        Logger,
                        this@MultipleGamesActivity,
                        this@MultipleGamesActivity
                    )
                }
            }

            8 -> {
                // Every button of this dialog leads to closeOnGameEndingAlert on an IO coroutine.
                lifecycleScope.launch(Dispatchers.IO + Job()) {
                    closeOnGameEndingAlert(
                        this,
                        Logger,
                        this@MultipleGamesActivity,
                        this@MultipleGamesActivity
                    )
                }
            }

            11 -> {
                // no action for this request
            }

            12 -> lobby.waitingMessagesManager.onAlertDialogClosed()

            22 -> {
                showLogin()
            }

            // With button 107, the bundle must hold LaunchGameParams under "gameParamsResult"; !!
            // throws otherwise.
            29 -> if (extras != null) {
                if (buttonType == 107) {
                    val gameParams =
                        if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                            extras.getParcelable(
                                "gameParamsResult",
                                LaunchGameParams::class.java
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getParcelable<LaunchGameParams>("gameParamsResult")
                        }
                    presenter.onLaunchGameInNewScreen(gameParams!!)
                }
            }

            32 -> {
                closeForce()
            }

            34 -> {
                closeForce()
            }

            // Unlike request 3, a missing notification is tolerated here. Any button other than
            // 105 closes the activity after the queue cleanup.
            46 -> if (extras != null) {
                val key = WindowSessionNotification.BUNDLE_KEY
                val windowSessionNotification =
                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                        extras.getParcelable(
                            key,
                            WindowSessionNotification::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        extras.getParcelable<WindowSessionNotification>(key)
                    }
                if (windowSessionNotification != null && windowSessionNotification.isManualClose) {
                    lobby.windowSessionManager.removeCurrentNotificationFromQueue()
                }
                if (buttonType != 105) {
                    closeForce()
                }
            }

            50 -> if (buttonType == 107) {
                shareApplication()
            }

            109 -> if (buttonType == 110) {
                reconnectionManager.onReconnectionDialogButtonClicked(
                    ReconnectionManager.DialogAction.CloseReLogin
                )
            }

            // Broken-game dialog. Without extras, switchedFromFunToReal stays false. Button 108
            // continues login when switching from fun to real, and otherwise defers the broken
            // game. Button 107 resumes the game by key, defaulting to "", and needs extras. Any
            // other button does nothing.
            51 -> {
                var switchedFromFunToReal = false
                if (extras != null) {
                    switchedFromFunToReal =
                        extras.getBoolean("switchingFromFunToReal")
                }
                if (buttonType == 108) {
                    if (switchedFromFunToReal) {
                        presenter.onLoggedIn()
                    } else {
                        presenter.processBrokenGameLater()
                    }
                } else if (buttonType == 107 && extras != null) {
                    val brokenGameKey =
                        extras.getString("brokenGameKey", "")
                    presenter.resumeBrokenGame(brokenGameKey, switchedFromFunToReal)
                }
            }

            55 -> {
                // The presenter learns whether 107 was chosen; the loading view is then hidden,
                // and the fragment still receives the same click afterwards.
                presenter.showPendingFeature(buttonType == 107)
                setLoadingView(false)
                getGameFragment()?.onAlertButtonClicked(requestId, buttonType, extras)
            }

            else -> {
                getGameFragment()?.onAlertButtonClicked(requestId, buttonType, extras)
            }
        }
    }

    /**
     * Called from onActivityResult when login returned RESULT_OK but userInfo does not report a
     * logged-in user. Null data does nothing; gameParams!! throws if the extras lack
     * "gameParamsResult".
     */
    fun onLoginResult(data: Intent?) {
        if (data != null) {
            var params =
                HashMap<String, String>().apply { put("{game_source}", "game") }
            val gameParams =
                if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                    data.extras?.getParcelable(
                        "gameParamsResult",
                        LaunchGameParams::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    data.extras?.getParcelable<LaunchGameParams>("gameParamsResult")
                }
            val analyticParams = gameParams!!.analyticParams(params)
            model.isSkipBrokenGameCheck = analyticParams.skipBrokenGameCheck
            // A non-empty gameId that differs from the current game leads away from this game. An
            // installed game is switched in place. Otherwise the activity closes with result 10020
            // and the lobby game info under GAME_INFO. The early return skips the share dialog and
            // onLoggedIn.
            if (!TextUtils.isEmpty(analyticParams.gameId)) {
                if (model.gameState
                        .gameId != analyticParams.gameId
                ) {
                    if (lobby.isGameInstalled(
                            analyticParams.gameId,
                            analyticParams
                        )
                    ) {
                        lobby.switchGame(this, analyticParams)
                    } else {
                        val intent = Intent()
                        intent.putExtra(
                            GAME_INFO,
                            lobby.getLobbyGameInfo(analyticParams.gameId)
                        )
                        // lifecycleScope without a dispatcher runs on the main thread, and
                        // closeSoft switches to Main itself in any case.
                        lifecycleScope.launch() {
                            closeSoft(
                                10020, intent
                            )
                        }
                    }
                    return
                }
            }
            showShareDialog()
            presenter.onLoggedIn()
        }
    }

    /**
     * Presenter first, then the reconnection manager with this activity's fragment manager, then
     * the waiting-messages manager; onPause follows the same order.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
        reconnectionManager.onResume(supportFragmentManager, this)
        lobby.waitingMessagesManager.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        reconnectionManager.onPause()
        lobby.waitingMessagesManager.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * Engine types 3 and 4 get an HTML fragment, the bingo variant when integrationType is BINGO.
     * Any other value, for example 5, throws a RuntimeException whose message names the engine
     * type.
     */
    fun createGameFragment(gameInfo: LobbyGameInfo, isRealMode: Boolean): Fragment {
        when (gameInfo.engineType) {
            3, 4 -> {
                if (gameInfo.integrationType == GameInfo.IntegrationType.BINGO) {
                    return HtmlGameBingoFragment.newInstance(gameInfo, isRealMode, brandName)
                }
                return HtmlGameFragment.newInstance(gameInfo, isRealMode, brandName)
            }

            else -> {
                throw RuntimeException(
                    String.format(
                        Locale.getDefault(),
                        "Game engine = %d is not supported for multiple games mode",
                        gameInfo.engineType
                    )
                )
            }
        }
    }


    /**
     * Returns null when no fragment carries the tag or when that fragment does not implement
     * GameContract.View.
     */
    fun getGameFragment(): GameContract.View? {
        return supportFragmentManager.findFragmentByTag(gameLayout.tag) as? GameContract.View
    }

    /**
     * When the lobby has no info for gameId, a live mock is built only if forcedLiveLaunch is set;
     * otherwise gameInfo stays null. The launch always uses real mode and still goes through
     * launchGame's verification check.
     */
    override fun runGameForReal(
        gameId: String,
        analyticsParams: Map<String, String>,
        forcedLiveLaunch: Boolean
    ) {
        val launchGameParams = LaunchGameParams(gameId)
        var gameInfo = lobby.getLobbyGameInfo(gameId)
        if (gameInfo == null) {
            if (forcedLiveLaunch) {
                gameInfo =
                    LobbyGameInfo.liveMockGameInfo(gameId, lobby.getIntegrationType(GameInfo.GameTechnology.LIVE))
            }
        }
        launchGameParams.gameInfo = gameInfo
        launchGameParams.isRealMode = true
        analyticsParams?.let {
            launchGameParams.analyticsParams = it
        }
        launchGame(launchGameParams)
    }

    /**
     * False when no fragment is attached. Otherwise it is true if the fragment asks to skip, or if
     * the game technology cannot show native IMS messages.
     */
    override fun skipMessageWSM(): Boolean {
        val gameFragment = getGameFragment()
        return gameFragment != null && (gameFragment.skipMessageWSM() || !getCanShowNativeIMSMessages())
    }

    //implement waiting messages routine
    override fun shouldSkipMessage(): Boolean {
        val gameFragment = getGameFragment()
        // Same rule as skipMessageWSM, but the fragment's redirect mode decides instead of its own
        // skip flag.
        return gameFragment != null && (gameFragment.isRedirectMode || !getCanShowNativeIMSMessages())
    }

    /**
     * goToHome picks result code 10000; otherwise the caller receives RESULT_CANCELED.
     */
    fun closeForce(goToHome: Boolean = false) {
        close(
            if (goToHome) 10000
            else RESULT_CANCELED
        )
    }

    /**
     * While closing, the result is set to 10010 with the game name in an "extraGames" list for the
     * caller, and no dialog is shown. finish is not called here. Otherwise the lobby shows the
     * dialog and the activity stays open.
     */
    override fun showGameUnavailableMessage(gameName: String, isActivityClosing: Boolean) {
        if (isActivityClosing) {
            val intent = Intent()
            val bundle = Bundle()
            val games = ArrayList<String>()
            games.add(gameName)
            bundle.putStringArrayList("extraGames", games)
            intent.putExtras(bundle)
            setResult(10010, intent)
        } else {
            lobby.commonDialogs
                .showGamesNotAvailableMessage(this, arrayListOf(gameName))
        }
    }

    override fun setLoadingView(isVisible: Boolean) {
        getGameFragment()?.setLoadingVisible(isVisible)
    }

    fun shareApplication() {
        lobby.shareApplication(this)
    }

    fun showHelpSearch() {
        val gameFragment = getGameFragment()
        if (gameFragment != null) {
            gameFragment.showHelpSearch()
        }
    }

    override fun showLogin() {
        lobby.showLogin(this, LOGIN_REQUEST_CODE, model.gameState.gameId)
    }

    fun showShareDialog() {
        lobby.showShareDialog(this)
    }

    override fun showDeposit() {
        lobby.openDepositPage(this)
    }

    override fun updateRealMode(isRealMode: Boolean) {
        model.isRealMode = isRealMode
    }

    override fun openGameAdvisor(currentGameId: String, closeOnReturn: Boolean) {
        val data = Bundle()
        data.putBoolean(KEY_GA_CLOSE_ON_RETURN, closeOnReturn)
        data.putBoolean(REAL_MODE, model.isRealMode)
        lobby.showGameAdvisor(currentGameId, this, GAME_ADVISOR_REQUEST_CODE, data)
    }

    /**
     * Throws IllegalStateException when no fragment is attached or when it does not implement
     * GameContextProvider.
     */
    fun getGameContextProvider(): GameContextProvider {
        val fragment: GameContract.View? = getGameFragment()
        if (fragment is GameContextProvider) {
            return fragment
        } else {
            throw IllegalStateException("Fragment is not attached")
        }
    }

    /**
     * The fragment's onAfterFinished and the presenter's closeSoft run before finish, and
     * setResult comes before finish so the caller receives resultCode and data.
     */
    fun close(resultCode: Int, data: Intent? = null) {
        val gameFragment = getGameFragment()
        gameFragment?.onAfterFinished()
        presenter.closeSoft()
        setResult(resultCode, data)
        finish()
    }

    /**
     * Switches to Main because the fragment and activity calls must run on the UI thread, and
     * callers may be on IO. The fragment's finalize runs before close, which then calls
     * onAfterFinished.
     */
    override suspend fun closeSoft(resultCode: Int, data: Intent?) {
        withContext(Dispatchers.Main) {
            getGameFragment()?.finalize()
            close(resultCode, data)
        }
    }

    override fun closeForceFromView() {
        closeForce()
    }

    override fun closeForceFromWrapper(goToHomePage: Boolean) {
        closeForce(goToHomePage)
    }

    /**
     * Shows the fragment first, then marks a game as opened and emits true to observers of
     * onGameOpenedStateFlow.
     */
    override fun openGame(gameInfo: LobbyGameInfo, isRealMode: Boolean) {
        showGameFragment(gameInfo, isRealMode)
        isAnyGameOpened = true
        onNext(onGameOpenedStateFlow, true)
    }

    fun gameOpenedFlow(): MutableStateFlow<Boolean> {
        return onGameOpenedStateFlow
    }

    fun showGameFragment(gameInfo: LobbyGameInfo, isRealMode: Boolean) {
        // Skipped once the activity is destroyed. commitAllowingStateLoss does not throw when
        // state has already been saved, but then the change may be lost if the activity is
        // recreated. Replacing under the same tag keeps only one game fragment.
        if (!isDestroyed) {
            supportFragmentManager.beginTransaction()
                .replace(
                    gameLayout.gameView.id,
                    createGameFragment(gameInfo, isRealMode), gameLayout.tag
                )
                .commitAllowingStateLoss()
            lobby.analytics.tagScreen(Events.screen("game_loading"))
        }
    }

    override fun showSuitePage(suite: String, subpage: String) {
        lobby.showSuitePage(this, suite, subpage)
    }

    override fun showKRisePendingDialog() {
        lobby.commonDialogs.showKRisePendingDialog(this)
    }

    /**
     * With no game opened yet, the activity restarts with its own intent, and so the same
     * LaunchGameParams. Both steps are posted to the main looper so they run after the current
     * call returns. Otherwise the fragment handles reconnection.
     */
    override fun onReconnected() {
        if (!isAnyGameOpened) {
            Handler(Looper.getMainLooper()).post(Runnable {
                finish()
                startActivity(getIntent())
            })
        } else {
            val fragment: GameContract.View? = getGameFragment()
            fragment?.onReconnected()
        }
    }

    /**
     * False when no fragment is attached, so dialogs wait until a game fragment exists.
     */
    override fun canShowDialog(): Boolean {
        val fragment: GameContract.View? = getGameFragment()
        return fragment != null && fragment.canShowDialog()
    }

    override fun onFailedToReconnect() {
    }

    override fun onReconnectionDialogClose() {
        val fragment: GameContract.View? = getGameFragment()
        fragment?.onReconnectionDialogClose()
    }

    /**
     * No fragment means no message processing; otherwise the fragment decides, given whether
     * busy-state messages may be shown.
     */
    override fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean {
        val fragment: GameContract.View? = getGameFragment()
        return fragment != null && fragment.allowMessageProcessingWSM(canShowInGameBusyState)
    }

    override fun skipMessageProcessing(): Boolean {
        return false
    }

    override fun showBrokenGamesDialog(
        brokenGames: BrokenGames,
        switchingFromFunToReal: Boolean
    ) {
        lobby.commonDialogs
            .showBrokenGameDialog(this, brokenGames.games, brokenGames.isForce, switchingFromFunToReal)
    }

    override fun onAlertCheckBoxStateChanged(requestId: Int, isChecked: Boolean) {
        val fragment: GameContract.View? = getGameFragment()
        fragment?.onAlertCheckBoxStateChanged(requestId, isChecked)
    }

    override fun ignoreNavigation(pageType: String): Boolean {
        return lobby.ignoreNavigation(pageType)
    }

    override fun setQuickSwitchEnabled(isEnabled: Boolean) {
        val fragment: GameContract.View? = getGameFragment()
        fragment?.setQuickSwitchEnabled(isEnabled)
    }

    override fun provideFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Guarded because model is lateinit and may be touched before onCreate sets it: until then,
     * reads return false and writes are dropped.
     */
    override var isAutoPlay: Boolean
        get() = (if (::model.isInitialized) model.isAutoPlay else false)
        set(autoPlay) {
            if (::model.isInitialized) model.isAutoPlay = autoPlay
        }

    /**
     * Reads the lateinit presenter, so access before onCreate throws.
     */
    override val isOpenedGame: Boolean
        get() = presenter.isOpenedGame

    override fun switchGamesToLoginState() {
        val gameContractView: GameContract.View? = getGameFragment()
        gameContractView?.onLoggedIn()
    }

    override fun onAlertUrlClicked(requestId: Int, url: String) {
        val gameFragment: GameContract.View? = getGameFragment()
        gameFragment?.onAlertUrlClicked(requestId, url)
    }

    override fun openGameInfo(gameId: String, gameSource: String, isBrokenGame: Boolean) {
        lobby.openGameInfo(this, gameId, gameSource, isBrokenGame)
    }

    /**
     * Always goes through launchGame with bare params, so the verification check and the
     * broken-game flag carry-over apply.
     */
    override fun goToGame(gameId: String, gameSource: String) {
        launchGame(LaunchGameParams(gameId))
    }

    override fun openGameInfo(gameId: String, gameSource: String) {
        lobby.openGameInfo(this, gameId, gameSource, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results arrive before onResume, which is why the broken-game case below defers
        // its work with launchWhenResumed.
        when (requestCode) {
            // RESULT_OK with a logged-in and verified user continues on IO. A logged-in but
            // unverified user gets the restriction dialog and the activity closes. RESULT_OK
            // without a logged-in user goes to onLoginResult. Any other result tells the fragment
            // that login failed.
            LOGIN_REQUEST_CODE -> if (resultCode == RESULT_OK) {
                if (lobby.userInfo.isLoggedIn) {
                    if (lobby.isUserVerified) {
                        lifecycleScope.launch(Dispatchers.IO + Job()) {
                            continueAfterVerifiedLogin(
                                this, Logger, this@MultipleGamesActivity,
                                data, this@MultipleGamesActivity
                            )
                        }
                    } else {
                        lobby.showGameRestrictionDialog()
                        closeForce()
                    }
                } else {
                    onLoginResult(data)
                }
            } else {
                val gameFragment: GameContract.View? = getGameFragment()
                gameFragment?.onLoginFailed()
            }

            GAME_ADVISOR_REQUEST_CODE -> {
                var closeOnReturn = false
                // data!! throws if the advisor returned no intent; closeOnReturn defaults to false
                // when there are no extras.
                if (data!!.extras != null) {
                    closeOnReturn = data.extras!!.getBoolean(KEY_GA_CLOSE_ON_RETURN)
                }
                val gameFragment: GameContract.View? = getGameFragment()
                gameFragment?.onGameAdvisorResult(resultCode, data, closeOnReturn)
            }

            513 -> ServerNotificationBlocker.releaseBonusAndRealityCheckMessages()
            // On RESULT_OK, KEY_DATA takes precedence over KEY_DATA_TRANSIT_ACTION; when both keys
            // are present, only the launch parameters are used.
            REQUEST_CODE_NEW_GAME_DETAILS -> when (resultCode) {
                RESULT_OK -> {
                    val gameParamsBundle: Bundle? = data?.getExtras()
                    if (gameParamsBundle != null && gameParamsBundle.containsKey(KEY_DATA)) {
                        if (gameParamsBundle.containsKey(KEY_DATA)) {
                            val gameParams =
                                if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                                    gameParamsBundle.getParcelable(
                                        KEY_DATA,
                                        LaunchGameParams::class.java
                                    )
                                } else {
                                    @Suppress("DEPRECATION")
                                    gameParamsBundle.getParcelable<LaunchGameParams>(KEY_DATA)
                                }
                            if (gameParams != null) {
                                // A real-mode game needs a logged-in user, so login opens first
                                // with that gameId, and its result returns under
                                // LOGIN_REQUEST_CODE.
                                if (gameParams.isRealMode && !lobby.userInfo.isLoggedIn) {
                                    lobby.showLogin(
                                        this,
                                        LOGIN_REQUEST_CODE,
                                        gameParams.gameId
                                    )
                                } else {
                                    lifecycleScope.launch(Dispatchers.IO + Job()) {
                                        launchFromNewGameDetails(
                                            this, Logger,
                                            gameParams, this@MultipleGamesActivity,
                                            this@MultipleGamesActivity
                                        )
                                    }
                                }
                            }
                        }
                    } else if (gameParamsBundle != null && gameParamsBundle.containsKey(
                            KEY_DATA_TRANSIT_ACTION
                        )
                    ) {
                        val transitAction =
                            if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                                gameParamsBundle.getParcelable(
                                    KEY_DATA_TRANSIT_ACTION,
                                    TransitAction::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                gameParamsBundle.getParcelable<TransitAction>(KEY_DATA_TRANSIT_ACTION)
                            }
                        // Deposit and URL actions reuse this activity's handlers, so openUrl's
                        // busy check applies. A game action launches in real mode with the
                        // action's game source as analytics params. Shop and map open their URL
                        // with noHeader set to true. Any other action is ignored.
                        when (transitAction) {
                            is TransitAction.OpenDepositTransitAction -> {
                                showDeposit()
                            }

                            is TransitAction.OpenUrlTransitAction -> {
                                openUrl(transitAction.params, transitAction.noHeader)
                            }

                            is TransitAction.OpenGameTransitAction -> {
                                runGameForReal(
                                    transitAction.gameCode, transitAction.gameSource,
                                    transitAction.isForcedLiveLaunch
                                )
                            }

                            is TransitAction.OpenShopTransitAction -> {
                                this.openUrl(
                                    ExternalPageParams(transitAction.url),
                                    true
                                )
                            }

                            is TransitAction.OpenMapTransitAction -> {
                                this.openUrl(
                                    ExternalPageParams(transitAction.url),
                                    true
                                )
                            }

                            else -> {
                                //do nothing
                            }
                        }
                    }
                }

                // Only a cancel flagged as a broken game triggers deferred processing, and it
                // waits until the activity is resumed.
                RESULT_CANCELED -> if (data?.extras?.getBoolean(KEY_DATA_IS_BROKEN_GAME, false) == true) {
                    lifecycleScope.launchWhenResumed {
                        presenter.processBrokenGameLater()
                    }
                }
            }

            // Both request codes read LaunchGameParams from "gameParamsResult". For 257, the
            // real-mode flag is replaced by the current model's mode before launching.
            257, REQUEST_CODE_GAME_DETAILS -> {
                val params =
                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                        data?.extras?.getParcelable(
                            "gameParamsResult",
                            LaunchGameParams::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        data?.extras?.getParcelable<LaunchGameParams>("gameParamsResult")
                    }
                if (resultCode == RESULT_OK && params != null) {
                    if (requestCode == 257) {
                        params.isRealMode = model.isRealMode
                    }
                    lifecycleScope.launch(Dispatchers.IO + Job()) {
                        launchFromGameDetails(
                            this, Logger, params,
                            this@MultipleGamesActivity, this@MultipleGamesActivity
                        )
                    }
                } else if (getGameFragment() == null) {
                    presenter.checkPendingGames()
                }
            }
        }
    }

}
