/*
 * Drives an HTML game screen shown in a WebView: it fetches the game URL off the main thread,
 * hands it to the view and follows page start, finish, error and timeout callbacks to manage the
 * splash screen and launch-time analytics. Two flags, hasResponse and isLoadingUrl, make loadGame
 * a no-op while a fetch runs or after a URL was delivered, and many paths clear hasResponse so
 * that the next onResume fetches again. onViewCreated registers the presenter for the game page's
 * Htcmd commands and onDestroy unregisters it; onCommand turns those commands into view
 * navigation, lobby pages and analytics events. Login and logout changes either reload the game in
 * real mode or force it closed.
 */
package com.bralevo.unified.html.game

import android.content.Context
import android.webkit.URLUtil
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralevo.nativeclient.analytics.GameAnalytics
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.game.GameContract
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.html.webserver.WebServer
import com.bralevo.unified.utils.Logger
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HtmlGamePresenter(
    private val model: HtmlGameContract.Model,
    private val view: HtmlGameContract.View,
    private val navigator: GameContract.Navigator?,
    val lobby: GamesLobbyInterface,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val context: Context
) : HtmlGameContract.Presenter, HtcmdCommandHandler {

    /**
     * While true, onBackButtonClicked returns without closing the game.
     */
    override var isBlockedBackButton: Boolean = false
    /**
     * Set by onResume and onPause; a failure while paused is not shown and instead clears
     * hasResponse, so the next resume retries.
     */
    private var isViewResumed: Boolean = false

    override var hasGameAdviser: Boolean = false

    override fun initHasGameAdvisor() {
        lifecycleScope.launch {

            // The advisor flag and isRealityCheckEnabled are both read on the IO dispatcher; the
            // advisor wins, so the reality-check button is only made visible when there is no
            // advisor, and with neither the advisor button is hidden.
            val isRealityCheckEnabled = withContext(Dispatchers.IO + Job()) {
                // Requires a non-GPAS game in real mode and hasGameAdvisor() returning exactly
                // true; a null result counts as false.
                hasGameAdviser =
                    (!model.isGpasGame && model.isRealMode && model.hasGameAdvisor() == true)

                this@HtmlGamePresenter.isRealityCheckEnabled
            }

            when {
                hasGameAdviser -> view.setGameAdvisorButtonVisibility(true)
                isRealityCheckEnabled -> view.setRealityCheckButtonVisibility(true)
                else -> view.setGameAdvisorButtonVisibility(false)
            }
        }
    }

    override val isGpasGame get() = model.isGpasGame

    override val isIgtMode get() = model.isIgtMode

    override val isLiveGame get() = model.isLiveGame

    /**
     * Live games never report reality check, whatever the model says.
     */
    override val isRealityCheckEnabled get() = model.isRealityCheckEnabled && !isLiveGame

    override val isRedirectMode get() = model.isRedirectMode

    override val isUcipMode get() = model.integrationType == GameInfo.IntegrationType.UCIP

    /**
     * Check that the game task is not running and the first page is not loaded
     * Run the game task only in that case, otherwise do nothing
     */
    override fun loadGame() {
        // Prevents parallel fetches and a second load once a URL was delivered; onResume relies on
        // this to call loadGame every time.
        if (hasResponse || isLoadingUrl) {
            return
        } else {
            isLoadingUrl = true
        }
        if (model.isGpasGame) {
            view.showBlankPage()
        }
        view.showGameSplashScreen()
        // Captured before the fetch so a mode switch during the fetch can be detected afterwards.
        val realMode = model.isRealMode
        lifecycleScope.launch {
            try {
                val gameUrl = withContext(Dispatchers.IO + Job()) {
                    // Only real mode fails without a connection; demo mode goes on to getGameUrl.
                    if (!AndroidUtils.hasConnection(context) && model.isRealMode) {
                        throw HtmlGameContract.NoInternetException()
                    }
                    model.getGameUrl()
                }
                // Cleared before the mode check so the recursive loadGame passes the guard, since
                // hasResponse is still false at that point.
                isLoadingUrl = false
                // The mode changed while the URL was fetched (a login ended meanwhile, whose
                // reload was skipped above), so the URL is fetched again for the new mode.
                if (realMode != model.isRealMode) return@launch loadGame()
                hasResponse = true
                view.loadGame(gameUrl)
            } catch (e: Throwable) {
                isLoadingUrl = false
                // Matches onWebViewError: the error shows only on a resumed view, otherwise the
                // load is left to be retried on resume.
                if (isViewResumed) {
                    view.showBlankPage()
                    view.showError()
                } else {
                    hasResponse = false
                }
            }
        }
    }

    override fun onBackButtonClicked() {
        if (isBlockedBackButton) {
            return
        }
        // Passes true unless the user chose not to see the exit dialog again.
        val isLobbyGame = !lobby.gamePreferences.notShowExitDialogAgain
        view.closeGame(isLobbyGame)
    }

    /**
     * True once a URL has been handed to the view (or after switchtogame and liveOpenUrl); false
     * lets the next loadGame fetch again.
     */
    private var hasResponse: Boolean = false

    /**
     * A real-money game can't go on once the player is logged out, so it closes to the home page.
     */
    override fun onUserStateChanged(userState: UserState) {
        // Loading states are skipped so a transient state does not close the game; demo games stay
        // open after logout.
        if (!userState.isLoggedIn && !userState.isLoading && model.isRealMode) {
            view.forceCloseGame(true)
        }
    }

    /**
     * Handles Htcmds: switches the webView between games and handles cashier, logout, exit and other commands.
     * @param command com.bralevo.unified.commons.webkit.Htcmd
     */
    override fun onCommand(command: Htcmd) {
        Logger.debug("onCommand: ${command.action}")
        // A null integration type or one that disallows Htcmd drops every command and clears
        // hasResponse.
        if (model.integrationType?.isHtcmdAllowed != true) {
            hasResponse = false
            return
        }
        when (command.action) {
            "switchtogame" -> {
                // A code with colons keeps only its last segment, e.g. "a:b:slot1" becomes
                // "slot1"; a code without colons is used as is.
                command["code"]?.let { commandParam ->
                    (if (commandParam.contains(":")) commandParam.split(":").last() else commandParam)?.let { gameCode ->
                        if (model.isGameExists(gameCode)) {
                            val replacements = HashMap<String, String>()
                            // The {game_source} placeholder is filled with the id of the game
                            // being left.
                            replacements["{game_source}"] = model.gameId
                            view.switchToGame(gameCode, replacements)
                        } else {
                            view.showError()
                        }

                    }
                }
                // Set even when the code is absent or the game does not exist.
                hasResponse = true
            }
            "goToLobby", "goToHomePage" -> view.closeGame(false)
            "logout" -> {
                view.logout()
                // Logout is requested first, then the game closes to the home page.
                view.forceCloseGame(true)
            }
            "playForReal" -> {
                hasResponse = false
                playForReal()
            }
            "goToCashier" -> {
                trackEvent(I18N.get("LOBBY_BUTTON_DEPOSIT"))
                view.openDeposit()
                hasResponse = false
            }
            "withdrawal" -> {
                trackEvent(I18N.get("LOBBY_MENU_WITHDRAW"))
                view.openWithdrawal()
                hasResponse = false
            }
            "transaction" -> {
                trackEvent(I18N.get("GAMEUI_MENU_TRANSACTIONS"))
                view.openTransactions()
                hasResponse = false
            }
            "goToExternalPage" -> {
                // Clears hasResponse so a resume reloads the game, whereas liveOpenUrl below sets
                // it and keeps the loaded game.
                openUrl(
                    ExternalPageParams(
                        url = command["pageUrl"]!!,
                        title = command["title"]
                    )
                )
                hasResponse = false
            }
            "liveOpenUrl" -> {
                openUrl(
                    ExternalPageParams(
                        url = command["url"]!!,
                        title = command["title"]
                    )
                )
                hasResponse = true
            }
            "portalEvent" -> {
                // The event name comes from the "event" parameter and every command parameter is
                // sent as a field; without "event" nothing is sent.
                command["event"]?.let { title ->
                    GameAnalytics.instance.tracker.sendEvent(
                        AnalyticsEvent(title).withFields(
                            command.params
                        )
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        // Balances the registrations made in onViewCreated.
        model.unregisterHtcmdCommandHandler(this)
    }

    override fun onLoggedIn() {
        // Switches to real mode and clears hasResponse before asking the view to reload in real
        // mode.
        model.isRealMode = true
        hasResponse = false
        reload()
    }

    override fun onMenuItemClick(action: Action, gameInfo: LobbyGameInfo, name: String?) {
        when (action.actionType) {
            ActionType.Home -> view.closeGame(false)
            ActionType.PlayForReal -> view.showLogin()
            ActionType.OpenCashier -> view.openDeposit()
            ActionType.OpenUrl -> action.url?.let { url ->
                openUrl(ExternalPageParams(url = url, title = gameInfo.title))
            }
            ActionType.GameHistory -> view.openGameHistory(gameInfo.id)
            ActionType.Logout -> view.logout()
            else -> Logger.warn(
                AndroidUtils.LOG_TAG, "Unknown action type: ${action.type}"
            )
        }
        // Runs for every action, unknown types included; without a name the action's toString() is
        // used.
        trackEvent(action.actionTypeNonNull, name ?: action.toString())
    }

    override fun onPageFinished(url: String) {
        // Launch time is measured from startEventTime, which the latest onPageStarted set.
        GameAnalytics.instance.tracker.sendEvent(
            Events.multiStepEvent(
                "game_launching_time",
                startEventTime
            ).withPlaceholder("{gameId}", model.gameId)
        )
        view.hideGameSplashScreen()
        // UCIP games do not get the onGameLoaded callback.
        if (model.integrationType != GameInfo.IntegrationType.UCIP) {
            view.onGameLoaded()
        }
        model.setCurrentUrl(url)
    }

    private var isLoadingUrl: Boolean = false
    /**
     * Lets onPageStarted show the splash only for the first page start; later page loads do not
     * show it again.
     */
    private var isSplashScreenWasShown: Boolean = false

    override fun onPageStarted(url: String?) {
        // Reset on every page start, so a redirect chain measures only from its last page start.
        startEventTime = System.currentTimeMillis()
        if (!isSplashScreenWasShown) {
            isSplashScreenWasShown = true
            view.showGameSplashScreen()
        }
    }

    override fun onPageTimeout() {
        // A timeout is handled exactly like a WebView error.
        onWebViewError()
    }

    override fun onPause() {
        isViewResumed = false
    }

    override fun onResume() {
        isViewResumed = true
        loadGame()
    }

    override fun onViewCreated(context: Context) {
        // stopServer mirrors this check, so the server is stopped only when it was started.
        if (model.isWebServerRequired) {
            WebServer.start(context, model.gameTechnology)
        }
        // These eleven names match the cases handled in onCommand.
        model.apply {
            registerHtcmdCommandHandler("goToHomePage", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("goToLobby", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("goToCashier", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("playForReal", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("logout", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("withdrawal", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("transaction", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("goToExternalPage", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("liveOpenUrl", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("switchtogame", this@HtmlGamePresenter)
            registerHtcmdCommandHandler("portalEvent", this@HtmlGamePresenter)
        }
    }

    override fun onWebViewError() {
        if (isViewResumed) {
            view.showBlankPage()
            view.showError()
        } else {
            hasResponse = false
        }
    }

    /**
     * If the model has a URL for the page type, the type itself goes to openUrl; a null result or
     * any exception takes the fallback. E.g. pageType "deposit" with no model URL and url null
     * tracks the deposit event and opens "deposit".
     */
    override fun openPage(pageType: String, url: String?, ignoreNavigation: Boolean) {
        lifecycleScope.launch {
            try {
                // A page type that has a URL is opened by its type, which the lobby resolves; one
                // without a URL takes the fallback below.
                withContext(Dispatchers.IO + Job()) { model.getUrl(pageType) }
                    ?: throw IllegalStateException("No url for $pageType")
                openUrl(ExternalPageParams(url = pageType))
            } catch (t: Throwable) {
                // Only http or https URLs are opened directly, carrying ignoreNavigation.
                if (url != null && URLUtil.isNetworkUrl(url)) {
                    openUrl(
                        ExternalPageParams(
                            url = url,
                            ignoreNavigation = ignoreNavigation
                        )
                    )
                } else {
                    sendEvent(pageType)
                    openUrl(ExternalPageParams(url = pageType))
                }
            }
        }
    }

    override fun openUrl(params: ExternalPageParams) {
        // History is checked before deposit; anything else goes to the lobby's generic URL
        // handling.
        if (UrlType.isHistoryType(params.url)) {
            lobby.openGameHistory(context, model.gameId)
        } else if (lobby.isDepositUrl(params.url)) {
            lobby.openDepositPage(context, submenuSupported = false)
        } else {
            lobby.openUrl(context, params)
        }
    }

    override fun playForReal() {
        // Not logged in shows login; logged in while in demo switches to real mode; already in
        // real mode does nothing.
        if (!model.isLoggedIn) {
            view.showLogin()
        } else if (!model.isRealMode) {
            onLoggedIn()
        }
    }

    override fun reload() {
        view.reloadGame(model.isRealMode)
    }

    override fun removeWindowSessionId(context: Context?, gameId: String?) {
        lobby.gamePreferences.removeWindowSessionId(gameId!!)
    }

    override fun saveWindowSessionId(
        context: Context?,
        gameId: String?,
        windowSessionId: String?
    ) {
        lobby.gamePreferences.saveWindowSessionId(gameId!!, windowSessionId!!)
    }

    override fun sendEvent(pageType: String?) {
        // Only three page types map to localized titles; any other type or null sends nothing.
        when (pageType) {
            "deposit" -> trackEvent(I18N.get("LOBBY_BUTTON_DEPOSIT"))
            "withdraw" -> trackEvent(I18N.get("LOBBY_MENU_WITHDRAW"))
            "balance-transfer" -> trackEvent(I18N.get("GAMEUI_MENU_TRANSFER_FUNDS"))
        }
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        // isUrlToGame yields a game code or null; returning false lets the WebView load the URL
        // itself.
        when (val urlToGame = model.isUrlToGame(url)) {
            null -> return false
            else -> {
                // Installed games open directly, others show their info page; in both cases true
                // stops the WebView loading the URL.
                if (model.isGameInstalled(urlToGame)) {
                    navigator!!.goToGame(urlToGame, "")
                } else {
                    hasResponse = false
                    navigator!!.openGameInfo(urlToGame, "")
                }
                return true
            }
        }
    }

    override fun stopServer() {
        if (model.isWebServerRequired) {
            WebServer.stop()
        }
    }

    /**
     * Stays 0 until the first onPageStarted.
     */
    private var startEventTime = 0L

    fun trackEvent(act: ActionType, name: String) {
        // A menu click event is always sent; OpenUrl adds a page visit titled with the item name
        // and OpenCashier adds one titled "deposit_opened".
        GameAnalytics.instance.tracker.sendEvent(
            Events.just("in_game_menu_item_click").withPlaceholder(
                "{menuItemName}", name
            ))
        when (act) {
            ActionType.OpenUrl -> {
                GameAnalytics.instance.tracker.sendEvent(
                    Events.just("page_visit_in_game").withPlaceholder(
                        "{title}", name
                    )
                )
            }
            ActionType.OpenCashier -> {
                GameAnalytics.instance.tracker.sendEvent(
                    Events.just("page_visit_in_game").withPlaceholder(
                        "{title}", "deposit_opened"
                    )
                )
            }
            else -> {
            }
        }
    }

    fun trackEvent(title: String) {
        // Sends a page visit event whose title is the given localized text.
        GameAnalytics.instance.tracker.sendEvent(
            Events.just("page_visit_in_game").withPlaceholder(
                "{title}", title
            )
        )
    }
}
