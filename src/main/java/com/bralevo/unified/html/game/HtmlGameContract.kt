/*
 * Defines the contract between the model, presenter and view of an HTML game screen, extending
 * GameContract. The Model exposes game flags, suspend lookups of game and page URLs, and
 * registration of htcmd command handlers. The Presenter receives lifecycle, page-load, login and
 * menu events and decides navigation. The View carries out the screen actions the presenter
 * requests, such as loading a URL, showing errors or closing the game.
 */
package com.bralevo.unified.html.game

import android.content.Context
import com.bralevo.unified.commons.game.GameContract
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler

interface HtmlGameContract : GameContract {

    /**
     * Data side of the game screen; isRealMode is its only settable property.
     */
    interface Model {
        val gameId: String
        val isLiveGame: Boolean
        val isIgtMode: Boolean
        val isGpasGame: Boolean
        val isRealityCheckEnabled: Boolean
        val isRedirectMode: Boolean
        val isWebServerRequired: Boolean
        val gameTechnology: GameInfo.GameTechnology
        val integrationType: GameInfo.IntegrationType?
        var isRealMode: Boolean

        /**
         * These lookups are suspend functions, so callers must invoke them from a coroutine.
         */
        suspend fun getGameUrl(): String
        suspend fun getUrl(pageType: String): String?
        suspend fun hasGameAdvisor(): Boolean?
        fun isGameExists(nextGameId: String): Boolean
        fun isGameInstalled(nextGameId: String?): Boolean
        val isLoggedIn: Boolean
        fun isUrlToGame(url: String?): String?

        fun setCurrentUrl(url: String)

        /**
         * Handlers are registered under a command name but unregistered by handler instance, which
         * may be null.
         */
        fun registerHtcmdCommandHandler(
            commandName: String,
            commandHandler: HtcmdCommandHandler,
        )

        fun unregisterHtcmdCommandHandler(handler: HtcmdCommandHandler?)
    }

    /**
     * Receives events from the view and web page and drives the View in return.
     */
    interface Presenter {
        val isLiveGame: Boolean
        val isRedirectMode: Boolean
        val isUcipMode: Boolean
        fun loadGame()
        fun onBackButtonClicked()
        fun onUserStateChanged(userState: UserState)
        fun onDestroy()
        fun onLoggedIn()
        fun onMenuItemClick(action: Action, gameInfo: LobbyGameInfo, name: String?)
        fun onPause()
        fun onResume()
        fun onViewCreated(context: Context)
        fun onWebViewError()
        fun openPage(pageType: String, url: String?, ignoreNavigation: Boolean)
        fun playForReal()
        fun reload()
        var isBlockedBackButton: Boolean
        fun onPageStarted(url: String?)
        fun onPageTimeout()
        fun onPageFinished(url: String)

        fun sendEvent(pageType: String?)

        fun shouldOverrideUrlLoading(url: String?): Boolean

        /**
         * This call is paired with removeWindowSessionId, which takes the same context and game
         * id; every argument of both may be null.
         */
        fun saveWindowSessionId(context: Context?, gameId: String?, windowSessionId: String?)

        fun removeWindowSessionId(context: Context?, gameId: String?)

        fun openUrl(params: ExternalPageParams)

        fun initHasGameAdvisor()
        var hasGameAdviser: Boolean
        val isIgtMode: Boolean
        val isRealityCheckEnabled: Boolean
        val isGpasGame: Boolean

        fun stopServer()
    }

    interface View : GameContract.View {
        /**
         * forceHide defaults to false, so a plain call uses the non-forced behaviour.
         */
        fun hideGameSplashScreen(forceHide: Boolean = false)
        fun loadGame(url: String)
        fun logout()
        fun onGameLoaded()
        fun openDeposit()
        fun openGameHistory(gameCode: String)
        fun openTransactions()
        fun openWithdrawal()
        fun reloadGame(isRealMode: Boolean)
        /**
         * goToHome defaults to false when callers omit it.
         */
        fun forceCloseGame(goToHome: Boolean = false)
        fun showBlankPage()
        fun showError()
        fun showGameSplashScreen()
        fun showLogin()
        fun showNoInternetError()

        fun switchToGame(gameId: String, params: Map<String, String>)

        fun closeGame(showCloseDialog: Boolean)
    }

    /**
     * Extends Throwable directly rather than Exception, so catch blocks for Exception do not catch
     * it.
     */
    class NoInternetException : Throwable()
}
