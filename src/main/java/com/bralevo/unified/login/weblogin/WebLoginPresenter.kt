/*
 * Connects a login web page to the native login flow by turning the page's Htcmd commands into
 * native login calls, analytics events and navigation. onCreate registers handler objects on the
 * model under command names, and onDestroy unregisters them and cancels the timeout job. Login
 * commands collect credentials, tokens and custom tokens and pick one of the base-class login
 * paths, while a registration success hands off to the navigator's auto-login with a Bundle of
 * extras. The fetchUrlOnResume flag is shared by onStart, onStop, onRetryClicked and getUrl, and
 * it decides whether the page URL is fetched again when the screen starts. The progress indicator
 * follows page loading, except that it stays on while the login state is Loading.
 */
package com.bralevo.unified.login.weblogin

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.analytics.TrackerData
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.ContentOrientationController
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.fa.FAHelper
import com.bralevo.unified.commons.fingerprint.FingerprintPolicy
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.HtcmdDeepLinkHandler
import com.bralevo.unified.commons.webkit.HtcmdMessage
import com.bralevo.unified.commons.webkit.HtcmdMitIdAuthHandler
import com.bralevo.unified.dialogs.ageverification.AgeVerificationParamHelper
import com.bralevo.unified.externalpage.ChangeTitleHtcmdCommandHandler
import com.bralevo.unified.externalpage.OpenCustomTabHandler
import com.bralevo.unified.externalpage.RegistrationCompletedHandler
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.BaseLoginPresenter
import com.bralevo.unified.login.fingerprint.web.WebFingerprintHelper
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.cancelSafely
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebLoginPresenter constructor(
        private val middleLayer: MiddleLayer,
        private val webFingerprintHelper: WebFingerprintHelper,
        view: WebLoginContract.View,
        navigator: BaseLoginContract.Navigator?,
        private val model: WebLoginContract.Model,
        loginPopupsManager: LoginPopupsManager,
        selectBottomNavigationItem: Boolean,
        private val uiScope: LifecycleCoroutineScope
) : BaseLoginPresenter<WebLoginContract.View, BaseLoginContract.Navigator, WebLoginContract.Model>(
        middleLayer,
        webFingerprintHelper,
        view,
        navigator,
        model,
        loginPopupsManager,
        selectBottomNavigationItem,
        uiScope
), WebLoginContract.Presenter {
    /**
     * Closes the screen after the base handling whether the terms were accepted or declined.
     */
    override fun acceptTermsAndConditions(accept: Boolean) {
        super.acceptTermsAndConditions(accept)
        navigator?.closeCurrentScreen()
    }

    /**
     * Handles auto-login after registration. When auto-login is disabled, it clears cookies and
     * closes the screen; when a user is already logged in, it does nothing. Otherwise it passes
     * the credentials, tokens and extras to navigator.showAutoLogin.
     */
    private fun doLogin(command: Htcmd) {

        if (!middleLayer.repository.licenseeSettings.isAutoLoginEnabled) {
            middleLayer.cookies.clear()

            // Close login when autologin is turned off in licenseeconfig
            navigator?.closeCurrentScreen()
            return
        }

        if (middleLayer.repository.userInfo.isLoggedIn) {
            return
        }

        val username = command["username"]
        val password = command["password"]
        // A "temptoken" value takes precedence, and "sessionToken" is used only when "temptoken"
        // is absent.
        val tempToken = command["temptoken"] ?: command["sessionToken"]
        val token = command["token"]
        // The tracker gets the customerID when it is non-empty, and the userId otherwise.
        updateCustomerId(command["customerID"], command["userId"])

        // Only the keys that are present are copied, so the map can be empty.
        val customTokenKeyValues = hashMapOf<String, String>()
        command["ukey"]?.also { customTokenKeyValues["ukey"] = it }
        command["ExternalToken2"]?.also { customTokenKeyValues["ExternalToken2"] = it }

        var redirectUrl = command["redirect_url"]
        // TextUtils.isEmpty is true for both null and "", so the !! below only runs on a non-null
        // value.
        if (!TextUtils.isEmpty(redirectUrl)) {
            try {
                // The value is decoded once here. For example, "%253A" becomes "%3A".
                redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                // keep the url as it is
            } catch (e: IllegalArgumentException) {
                // keep the url as it is
            }
            // A relative redirect is resolved against the URL currently shown in the view.
            redirectUrl = Utils.handleRelativeUrl(redirectUrl!!, view.shownUrl)
        }

        // These extras go to the auto-login screen. TRACK_REGISTRATION is always true here,
        // because in this class this method is only reached from the registration-success handler.
        val args = Bundle().apply {
            putBoolean("EXTRA_OPEN_CASHIER", model.isOpenCashierAfterSignUp)
            putParcelable("EXTRA_GAME_INFO", model.getGame())
            putString("REDIRECT_URL", redirectUrl)
            putBoolean("TRACK_REGISTRATION", true)
            putSerializable("CUSTOM_TOKENS", customTokenKeyValues)
        }

        // With no navigator, no login starts.
        navigator?.showAutoLogin(username, password, tempToken, token, args)
    }

    /**
     * Returns the config's clearLocalStorage flag. onStop uses it to decide whether the next
     * onStart fetches the URL again.
     */
    private fun fetchUrlOnResume() = middleLayer.repository.licenseeEnvironmentConfig.clearLocalStorage

    /**
     * Fetches the URL on an IO dispatcher with a fresh Job, then loads it from uiScope. The flag
     * is cleared only after a successful fetch, so a failure shows the retry view and leaves the
     * flag set.
     */
    private fun getUrl() {
        val context: CoroutineContext = Dispatchers.IO + Job()
        uiScope.launch {
            try {
                val url = withContext(context) { model.getUrl() }
                fetchUrlOnResume = false
                view.loadUrl(url)
            } catch (e: Exception) {
                onPageLoadingError()
            }
        }
    }

    /**
     * Uses the two-argument path, with no custom tokens. The JSON classId 6 command reaches it.
     */
    fun login(username: String, password: String) {
        view.setProgressIndicator(true)
        doLogin(username, password, hashMapOf())
    }

    override fun onBackNavigation() {
        view.goBack()
    }

    /**
     * Hides the retry view before closing, so it does not stay behind if the screen is kept.
     */
    override fun onCloseClicked() {
        view.hideRetryView()
        navigator?.closeCurrentScreen()
    }

    /**
     * Several names share one handler: pageloaded and loaded, login and loginsuccess, and the four
     * biometric commands. "close" is registered for both faHelper and closeHandler, and faHelper
     * also takes disableUI and enableUI.
     */
    override fun onCreate() {
        model.registerHtcmdCommandHandler("command", jsonCommandHandler)
        model.registerHtcmdCommandHandler("changeTitle", changeTitleHtcmdCommandHandler)
        model.registerHtcmdCommandHandler("pageloaded", pageLoadedHtcmdCommandHandler)
        model.registerHtcmdCommandHandler("loaded", pageLoadedHtcmdCommandHandler)
        model.registerHtcmdCommandHandler("login", loginCommandHandler)
        model.registerHtcmdCommandHandler("loginsuccess", loginCommandHandler)
        model.registerHtcmdCommandHandler("deeplink", deepLinkHandler)
        model.registerHtcmdCommandHandler("mitIdAuth", mitIdAuthHandler)
        model.registerHtcmdCommandHandler("goToHomePage", goToHomePageHandler)
        model.registerHtcmdCommandHandler("biometricsEnabled", onAuthHandler)
        model.registerHtcmdCommandHandler("enableBiometrics", onAuthHandler)
        model.registerHtcmdCommandHandler("processBiometricAuthentication", onAuthHandler)
        model.registerHtcmdCommandHandler("reset", onAuthHandler)
        model.registerHtcmdCommandHandler("registersuccess", registrationSuccessHandler)
        model.registerHtcmdCommandHandler("registrationCompleted", registrationCompletedHandler)
        model.registerHtcmdCommandHandler("portalEvent", portalEventHandler)
        model.registerHtcmdCommandHandler("close", faHelper)
        model.registerHtcmdCommandHandler("close", closeHandler)
        model.registerHtcmdCommandHandler("disableUI", faHelper)
        model.registerHtcmdCommandHandler("enableUI", faHelper)
        model.registerHtcmdCommandHandler("openCustomTab", openCustomTabHandler)
        model.registerHtcmdCommandHandler("accountCreated", accountCreatedHandler)
    }

    /**
     * Unregistration goes by handler object, so each handler is removed once, even when it was
     * registered under several names.
     */
    override fun onDestroy() {
        super.onDestroy()

        htcmdTimeoutJob.cancelSafely()

        model.unregisterHtcmdCommandHandler(jsonCommandHandler)
        model.unregisterHtcmdCommandHandler(changeTitleHtcmdCommandHandler)
        model.unregisterHtcmdCommandHandler(loginCommandHandler)
        model.unregisterHtcmdCommandHandler(deepLinkHandler)
        model.unregisterHtcmdCommandHandler(mitIdAuthHandler)
        model.unregisterHtcmdCommandHandler(goToHomePageHandler)
        model.unregisterHtcmdCommandHandler(onAuthHandler)
        model.unregisterHtcmdCommandHandler(registrationSuccessHandler)
        model.unregisterHtcmdCommandHandler(registrationCompletedHandler)
        model.unregisterHtcmdCommandHandler(pageLoadedHtcmdCommandHandler)
        model.unregisterHtcmdCommandHandler(portalEventHandler)
        model.unregisterHtcmdCommandHandler(openCustomTabHandler)
        model.unregisterHtcmdCommandHandler(accountCreatedHandler)
        model.unregisterHtcmdCommandHandler(faHelper)
        model.unregisterHtcmdCommandHandler(closeHandler)
    }

    override fun onErrorButtonOkClicked() {
        // unused for web
        // superclass implementation shouldn't called
    }

    /**
     * While a login is Loading, the spinner stays on after the page finishes, so the login
     * progress is not hidden.
     */
    override fun onFinishLoadingPage() {
        if (loginState != LoginState.Loading) {
            view.setProgressIndicator(false) // finish page loading
        }
    }

    override fun onForwardNavigation() {
        view.goForward()
    }

    override fun onPageLoadingError() {
        view.showRetryView()
    }

    /**
     * Sets the flag before fetching, so a failed retry also leaves a refetch pending for the next
     * onStart.
     */
    override fun onRetryClicked() {
        view.hideRetryView()
        view.setProgressIndicator(true)
        fetchUrlOnResume = true
        getUrl()
    }

    /**
     * Marks the app as in the foreground before the model processes pending commands, then fetches
     * the URL again if the flag asks for it.
     */
    override fun onStart() {
        super.onStart()
        model.appInBackground = false
        model.processPendingCommands()
        if (fetchUrlOnResume) {
            view.setProgressIndicator(true)
            getUrl()
        }
    }

    override fun onStartLoadingPage(url: String) {
        view.setProgressIndicator(true)
    }

    /**
     * Whatever the flag held before, it is reset here from the config, so a refetch on the next
     * start depends only on clearLocalStorage.
     */
    override fun onStop() {
        super.onStop()
        model.appInBackground = true
        fetchUrlOnResume = fetchUrlOnResume()
    }

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        if (Regex("(tel:|sms:|smsto:|mms:|mmsto:|mailto:).*").matches(url)) {
            navigator?.handleWebViewScheme(url)
            return true
        }
        return false
    }

    private val faHelper = FAHelper()
    private val closeHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            navigator?.closeCurrentScreen()
        }
    }
    private var fetchUrlOnResume = true
    /**
     * Cancelled when the page reports that it has loaded, and again in onDestroy.
     */
    private var htcmdTimeoutJob: Job? = null
    /**
     * Sends an analytics event named by "event", with every command parameter added as a field. A
     * command without "event" is ignored.
     */
    private val portalEventHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val event = command.get("event")
            if (event != null) {
                middleLayer.analytics.sendEvent(AnalyticsEvent(event).withFields(command.params))
            }
        }
    }
    /**
     * The age-verification flag is set before the skipLogin check, so it stays set even when login
     * is skipped. A null or non-"true" skipLogin value (case ignored) goes on to the login.
     */
    private val registrationSuccessHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            AgeVerificationParamHelper.isAfterRegistration = true

            if (command["skipLogin"].toBoolean()) {
                return
            }

            doLogin(command)
        }
    }

    private val registrationCompletedHandler = RegistrationCompletedHandler(navigator)
    private val openCustomTabHandler = OpenCustomTabHandler(view)
    /**
     * userId is passed as both IDs, so the tracker gets it whenever it is non-empty. The username
     * and userId fill the placeholders of the account_created event.
     */
    private val accountCreatedHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val userId = command["userId"]
            val username = command["username"]
            updateCustomerId(userId, userId)
            middleLayer.analytics.sendEvent(Events.just("account_created")
                    .withPlaceholder("{username}", username)
                    .withPlaceholder("{userId}", userId))
        }
    }

    /* Handles json command from user. */
    private val jsonCommandHandler = object : HtcmdCommandHandler {
        /**
         * Handles json command from user.
         *
         * @param command Htcmd command object
         */
        override fun onCommand(command: Htcmd) {
            // The message parameter holds a JSON string that Gson maps onto HtcmdMessage.
            val jsonStringMessage = command["message"]
            val message = Gson().fromJson(jsonStringMessage, HtcmdMessage::class.java)

            // Any classId other than 3, 6 or 666 is ignored.
            when (message.classId) {
                3 -> {
                    // finish page loading
                    onFinishLoadingPage()
                }
                6 -> {
                    // login
                    model.setStayOnPageAfterLogin(message.isStayOnPage)
                    // The customer ID comes only from the message, with no userId fallback.
                    model.fingerprintPolicy = message.fingerprintPolicy
                    updateCustomerId(message.customerID, null)
                    if (message.isStayOnPage) {
                        model.setStayOnPageAfterLogin(true)
                    }
                    login(message.username, message.password)
                }
                666 -> {
                    // close page
                    onCloseClicked()
                }
                else -> {
                    // ignore
                }
            }
        }
    }
    /**
     * Sets stay-on-page, the fingerprint policy and the custom tokens, then starts the multi-path
     * login.
     */
    private val loginCommandHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val close = command["close"]
            val stayOnPage = command["stayOnPage"]
            // && binds tighter than ||, so this reads as close == "0" or stayOnPage == "1". For
            // example, close "1" with stayOnPage "1" gives true, and both absent give false.
            model.setStayOnPageAfterLogin(close != null && close == "0" || stayOnPage != null && stayOnPage == "1")
            val allowedMethods = command["allowedMethods"]

            // A value of "touch" or "Fingerprint" (case ignored) gives ALLOWED, any other value
            // such as "Face" gives FORBIDDEN, and no value gives EMPTY.
            model.fingerprintPolicy =
                    allowedMethods?.let {
                        if (it.equals("Touch", ignoreCase = true) ||
                                it.equals("Fingerprint", ignoreCase = true)) FingerprintPolicy.ALLOWED
                        else FingerprintPolicy.FORBIDDEN
                    } ?: FingerprintPolicy.EMPTY

            val customTokenKeyValues = hashMapOf<String, String>()
            command["ukey"]?.also { customTokenKeyValues["ukey"] = it }
            command["ExternalToken2"]?.also { customTokenKeyValues["ExternalToken2"] = it }
            // A missing username becomes "". tempToken follows the same
            // temptoken-before-sessionToken order as doLogin.
            login(
                    username = command["username"] ?: "",
                    tempToken = command["temptoken"] ?: command["sessionToken"],
                    token = command["token"],
                    password = command["password"],
                    customerId = command["customerID"],
                    userId = command["userId"],
                    customTokens = customTokenKeyValues
            )
        }
    }
    /**
     * Once the page reports that it has loaded, no retry timeout is needed, so the job is
     * cancelled.
     */
    private val pageLoadedHtcmdCommandHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            // Retrying not needed as soon as page load complete even before receiving callbacks
            htcmdTimeoutJob.cancelSafely()
        }
    }
    private val changeTitleHtcmdCommandHandler = ChangeTitleHtcmdCommandHandler(view)
    private val deepLinkHandler = HtcmdDeepLinkHandler(middleLayer.deepLinkNavigator)
    /**
     * Closing the page goes through view.runOnUiThread, while the orientation change is passed
     * straight to the view.
     */
    private val mitIdAuthHandler = HtcmdMitIdAuthHandler(object : HtcmdMitIdAuthHandler.Callback {
        override fun onCloseWebPage() =
                view.runOnUiThread{ navigator?.closeCurrentScreen() }

        override fun onSetContentOrientation(orientationType: ContentOrientationController.OrientationType) =
                view.setContentOrientation(orientationType)
    })
    private val onAuthHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            webFingerprintHelper.onAuthenticationCommand(command)
        }
    }
    private val goToHomePageHandler = GoToHomePageHandler(navigator)

    /**
     * customerId wins unless it is null or empty. For example, ("", "42") sends "42", ("7", "42")
     * sends "7", and (null, null) leaves the tracker unchanged.
     */
    private fun updateCustomerId(customerId: String?, userId: String?) {
        val id = if (customerId.isNullOrEmpty()) userId else customerId
        if (!id.isNullOrEmpty()) {
            val builder = TrackerData.Builder()
            builder.cId = id
            middleLayer.analytics.tracker.updateWithTrackerData(builder.build())
        }
    }

    /**
     * The first non-empty credential wins: password, then tempToken, then token, and otherwise
     * cookies. For example, password "" with tempToken "t" takes the temp-token path. The cookie
     * path calls model.applyLoginWithCookies before it logs in.
     */
    private fun login(
            username: String,
            tempToken: String?,
            token: String?,
            password: String?,
            customerId: String?,
            userId: String?,
            customTokens: Map<String, String>
    ) {
        view.setProgressIndicator(true)
        updateCustomerId(customerId, userId)
        when {
            !password.isNullOrEmpty() -> doLogin(username, password, customTokens)
            !tempToken.isNullOrEmpty() -> doLoginByTempToken(username, tempToken, customTokens)
            !token.isNullOrEmpty() -> doLoginByExternalToken(username, token, customTokens)
            else -> {
                model.applyLoginWithCookies()
                doLoginByCookies(username, customTokens)
            }
        }
    }

    companion object {

        private val TAG = WebLoginPresenter::class.java.simpleName
    }
}
