package com.bralevo.unified.login.weblogin

import android.content.Context
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.fingerprint.FingerprintPolicy
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import kotlinx.coroutines.runBlocking

/**
 * The web login's state: the login page's address (the URLs configuration's "login"), what the
 * login is for, and the page's commands, which reach the handlers through [webViewClient].
 */
class WebLoginModel(
    private val fingerprintLogin: FingerprintLogin,
    private val context: Context,
    private val middleLayer: MiddleLayer,
    private val webViewClient: UnifiedWebViewClient,
    private val getUrls: GetUrls,
    private val gameInfo: GameInfo?,
    private val action: ActionType?,
    private val menuItemStyle: MenuItemWrapperStyle?,
    private var stayOnPageAfterLogin: Boolean,
    private val analyticsParams: Map<String, String>?
) : WebLoginContract.Model {

    /** Set when the page logs in with its own session cookies rather than a password or token. */
    var isLoginWithCookies = false
        private set

    private var fingerprintPolicy = FingerprintPolicy.EMPTY

    override fun getUrl(): String = runBlocking {
        getUrls.getUrl(LOGIN_URL_ID, analyticsParams.orEmpty())
    }

    override fun getGame(): GameInfo? = gameInfo

    override fun getAction(): ActionType? = action

    override fun getMenuItemStyle(): MenuItemWrapperStyle? = menuItemStyle

    override fun stayOnPageAfterLogin(): Boolean = stayOnPageAfterLogin

    override fun setStayOnPageAfterLogin(stayOnPageAfterLogin: Boolean) {
        this.stayOnPageAfterLogin = stayOnPageAfterLogin
    }

    override fun isOpenCashierAfterSignUp(): Boolean = middleLayer.repository.licenseeSettings.isOpenCashierAfterSignUp

    override fun getAppInBackground(): Boolean = webViewClient.commandManager.appInBackground

    override fun setAppInBackground(appInBackground: Boolean) {
        webViewClient.commandManager.appInBackground = appInBackground
    }

    override fun processPendingCommands() = webViewClient.commandManager.processPendingCommands()

    /** The page's choice; a forbidden fingerprint login forgets the credentials kept for it. */
    override fun getFingerprintPolicy(): FingerprintPolicy = fingerprintPolicy

    override fun setFingerprintPolicy(policy: FingerprintPolicy) {
        fingerprintPolicy = policy
        if (policy == FingerprintPolicy.FORBIDDEN && fingerprintLogin.shouldOfferFingerprint()) {
            fingerprintLogin.clearCredentials()
        }
    }

    override fun applyLoginWithCookies() {
        isLoginWithCookies = true
    }

    override fun registerHtcmdCommandHandler(commandName: String, handler: HtcmdCommandHandler) =
        webViewClient.registerHtcmdCommandHandler(commandName, handler)

    override fun unregisterHtcmdCommandHandler(handler: HtcmdCommandHandler) =
        webViewClient.unregisterHtcmdCommandHandler(handler)

    companion object {
        const val LOGIN_URL_ID = "login"
    }
}
