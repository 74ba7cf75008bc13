package com.bralevo.unified.externalpage

import android.app.Activity
import android.os.Bundle
import com.bralevo.middle.userservice.AfterLoginAction
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.commons.webkit.DepositNavigator
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.header.HeaderContract

/**
 * A web page shown inside the app: the page's address and the commands it sends (Model), the
 * screen with its web view (View), and the host that opens what the page asks for (Navigator).
 */
interface ExternalPageContract {

    interface Model {
        val urlId: String?
        val currentGame: GameInfo?

        /** Where the back button leads instead of closing, as a page's login command asked. */
        var backUrl: String?

        /** The page's address; throws GetUrlsException when it can't be had. */
        suspend fun getUrl(): String
        fun openInExternalBrowser(): Boolean
        fun isOpenCashierAfterSignUp(): Boolean
        fun registerHtcmdCommandHandler(commandName: String, commandHandler: HtcmdCommandHandler)
        fun unregisterHtcmdCommandHandler(handler: HtcmdCommandHandler)
        fun storeLastLoginCommand(command: Htcmd)
        fun lastLoginCommand(): Htcmd?
        fun stayOnPageAfterLogin(): Boolean
        fun stayOnPageAfterLogin(value: Boolean)
    }

    interface View : ChangeTitleHtcmdCommandHandler.View, OpenCustomTabHandler.View {
        fun loadUrl(url: String?): Boolean
        fun reload()
        fun stopLoading()
        fun goBack()
        fun goBackNavigation()
        fun goForward()
        fun scrollContentUp()
        fun showProgressView()
        fun hideProgressView()
        fun showRetryDialog(description: String, retryMode: Int)
        fun showTermsAndConditions(terms: String)
        fun showServerTime(serverTimeOffsetInfo: ServerTimeOffsetInfo)
        fun evaluateJavascript(script: String)
        fun getShownUrl(): String?
        fun shouldLogoutAfterLostConnection(): Boolean
    }

    interface Navigator : ExternalPageNavigator, DepositNavigator, RegistrationCompletedHandler.Navigator {
        fun closeCurrentScreen()
        fun enqueueClosingCurrentScreen()
        fun goToMainScreen()
        fun openUrlInBrowser(url: String)
        fun handleWebViewScheme(url: String)
        fun navigateToForceUpdateScreen()
        fun launchApp(checkMaintenancePage: Boolean)
        fun showLogin(selectBottomNavigationItem: Boolean = true)
        fun showStandardLogin(afterLoginAction: AfterLoginAction?, selectBottomNavigationItem: Boolean = true)
        fun showAutoLogin(username: String?, password: String?, temptoken: String?, externalToken: String?, extras: Bundle?)
        fun showRegistration(gameInfo: GameInfo?)
        fun showMenu()
        fun showSearch(searchText: String?)
        fun runGameWithParams(gameParams: LaunchGameParams)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onPageStarted(url: String)
        fun onPageFinished()
        fun onPageTimeout()
        fun onWebViewError()
        fun shouldOverrideUrlLoading(url: String): Boolean
        fun onDownloadStarted(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long)
        fun onOpenUrlInNewWindow(url: String)
        fun onBackNavigation()
        fun onForwardNavigation()
        fun isBackUrlEmpty(): Boolean

        /** The back action once the page has nowhere of its own to go back to: none by default. */
        fun backButtonClicked() {}
        fun onRetryClicked()
        fun onCloseClicked()
        fun onOkClicked()
        fun onCloseKRiseScreen()
        fun openGame(gameId: String)
        fun acceptTermsAndConditions(flag: Boolean)
        fun facebookRegistration(activity: Activity)
        fun requestServerTime()
    }
}
