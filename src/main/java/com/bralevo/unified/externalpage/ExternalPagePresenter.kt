/*
 * Runs a screen that shows an external web page and reacts to commands that the page sends.
 * fetchPageUrl produces the page URL and hands it to onResult or onError. onResult loads it in the
 * view or sends it to the browser, and onError turns failures into retry dialogs. Command handlers
 * are registered with the model in onStart and removed in onStop. onResume starts the login-event,
 * connection and login-popup flows, and onPause cancels them. The flags hasResponse, isViewResumed
 * and lastLoginState, shared by these paths, decide when the page is fetched again.
 */
package com.bralevo.unified.externalpage

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.analytics.TrackerData
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.leaderboard.ILeaderboardHelper
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.fa.FAHelper
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.HtcmdDeepLinkHandler
import com.bralevo.unified.commons.webkit.HtcmdMessage
import com.bralevo.unified.commons.webkit.HtcmdMitIdAuthHandler
import com.bralevo.unified.dialogs.ageverification.AgeVerificationParamHelper
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.login.LoginFragmentFactory
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.cancelSafely
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Acts as the header presenter for the screen and also as the handler for the page's "command"
 * action, which onCommand processes.
 */
class ExternalPagePresenter(
    view: ExternalPageContract.View,
    navigator: ExternalPageContract.Navigator,
    model: ExternalPageContract.Model,
    private val loginPopupsManager: LoginPopupsManager,
    val middleLayer: MiddleLayer,
    private val reloadPageOnResumeAfterUserStateChanged: Boolean,
    private val uiScope: LifecycleCoroutineScope
) : HeaderPresenter<ExternalPageContract.View, ExternalPageContract.Navigator>(view, navigator),
    ExternalPageContract.Presenter,
    HtcmdCommandHandler {

    internal val model: ExternalPageContract.Model = model
    /**
     * Set to true in onResume and to false in onPause. doIfViewResumedOrReset reads it to decide
     * whether an error dialog may be shown.
     */
    private var isViewResumed: Boolean = false
    /**
     * Holds the login state seen at the previous onResume. It starts as false, so the first resume
     * never sends the user to the main screen.
     */
    private var lastLoginState = false
    /**
     * Becomes true once fetchPageUrl reports a result or an error. While it is false, onResume
     * fetches the URL again; onRetryClicked and doIfViewResumedOrReset clear it.
     */
    private var hasResponse = false
    private val deepLinkHandler = HtcmdDeepLinkHandler(middleLayer.deepLinkNavigator)
    private val mitIdAuthHandler =
        HtcmdMitIdAuthHandler(MitIdAuthCallback(view))
    /**
     * Each job is cancelled before it is replaced, so only one collector of each flow exists at a
     * time.
     */
    private var loginEventJob: Job? = null
    private var connectionJob: Job? = null
    private var loginPopupsJob: Job? = null
    private val faHelper: FAHelper = FAHelper()
    /**
     * Both settings are read once, when the presenter is constructed, and are not updated
     * afterwards.
     */
    private val showLoadingScreenOnLoading: Boolean = middleLayer.repository.configs.licenseeSettings.isShowLoadingOnExternalWebPages
    private val skipLoadingOnPageStart: Boolean = middleLayer.repository.configs.licenseeSettings.isSkipLoadingOnExternalPageStart

    private val onResult = { url: String ->
        this.hasResponse = true
        if (model.openInExternalBrowser() || isOpenInBrowser(url)) {
            navigator.closeCurrentScreen()
            navigator.openUrlInBrowser(url)
        } else if (!view.loadUrl(url)) {
            view.hideProgressView()
        }
    }

    /**
     * Marks the fetch as answered, so onResume does not refetch by itself, and leaves the rest to
     * handleError.
     */
    private val onError = { throwable: Throwable ->
        hasResponse = true
        handleError(throwable, view)
    }

    /**
     * Serves both "login" and "loginsuccess". backUrl is stored even when it is null, which
     * replaces any earlier value. A non-numeric stayOnPage counts as 0. Without a backUrl and with
     * stayOnPage not equal to 1, login starts at once. Otherwise the command is kept so that
     * goToHomePageHandler or backButtonClicked can replay it.
     */
    private val loginHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val backUrl = decodeUrl(command.get("backUrl"))
            val stayOnPage = command.get("stayOnPage")?.toIntOrNull() ?: 0
            this@ExternalPagePresenter.model.backUrl = backUrl
            if (backUrl.isNullOrEmpty() && stayOnPage != 1) {
                doLogin(command)
            } else {
                this@ExternalPagePresenter.model.storeLastLoginCommand(command)
            }
        }
    }

    private val openLoginHandler = OpenLoginHandler(navigator, this)

    private val openCustomTabHandler: HtcmdCommandHandler = OpenCustomTabHandler(view)

    /**
     * Passes userId as both arguments, so the tracker's customer id comes from userId.
     */
    private val accountCreatedHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val userId = command.get("userId")
            val username = command.get("username")
            updateCustomerId(userId, userId)
            middleLayer.analytics.sendEvent(
                Events.just("account_created")
                    .withPlaceholder("{username}", username)
                    .withPlaceholder("{userId}", userId)
            )
        }
    }

    /**
     * parseBoolean ignores case, so skipLogin="TRUE" skips the login. A missing value or any other
     * text logs in and marks the login as coming from a registration.
     */
    private val registrationSuccessHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            AgeVerificationParamHelper.isAfterRegistration = true
            val skipLogin = command.get("skipLogin")
            val doLogin = skipLogin?.let { java.lang.Boolean.parseBoolean(it).not() } ?: true

            if (doLogin) {
                doLogin(command, true)
            }
        }
    }

    /**
     * Replays the login command stored by loginHandler, if there is one. Otherwise it goes to the
     * main screen.
     */
    private val goToHomePageHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val lastLoginCommand = model.lastLoginCommand()
            if (lastLoginCommand != null) {
                doLogin(this@ExternalPagePresenter.model.lastLoginCommand()!!)
            } else {
                navigator.goToMainScreen()
            }
        }
    }

    /**
     * Registered only for "madeDeposit" and "madeFirstDeposit", each mapped to its own event. Any
     * other action gives null, and no event is sent. The amount and currency placeholders are
     * filled with empty strings.
     */
    private val depositHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val event =
                if ("madeFirstDeposit".equals(
                        command.action,
                        ignoreCase = true
                    )
                ) Events.just("first_deposit_successful") else if ("madeDeposit".equals(
                        command.action,
                        ignoreCase = true
                    )
                ) Events.just("deposit_successful") else null

            event?.let {
                middleLayer.analytics.sendEvent(
                    event.withPlaceholder("{amount}", "")
                        .withPlaceholder("{currency}", "")
                )
            }
        }
    }

    private val registrationCompletedHandler: HtcmdCommandHandler =
        RegistrationCompletedHandler(navigator)

    private val launchAppHandler: HtcmdCommandHandler = LaunchAppHandler(navigator)

    private val changeTitleHtcmdCommandHandler: HtcmdCommandHandler =
        ChangeTitleHtcmdCommandHandler(view)

    /**
     * Uses the "event" parameter as the event name and attaches every command parameter as a
     * field. When "event" is missing, nothing is sent.
     */
    private val portalEventHandler: HtcmdCommandHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            command.get("event")?.let {
                middleLayer.analytics.sendEvent(
                    AnalyticsEvent(it).withFields(command.params)
                )
            }
        }
    }

    /**
     * Ignores commands without a url. Each command gets a new Job combined with the IO dispatcher.
     * That context goes to openWebPageInView, while the coroutine itself is launched in uiScope.
     */
    private val openWebPageHandler: HtcmdCommandHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val url = command.get("url") ?: return
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                openWebPageInView(context, this@ExternalPagePresenter, view, view, this@ExternalPagePresenter, url)
            }
        }
    }

    private val openUrlInBrowserHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val url = command.get("url") ?: return
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                openPageInBrowser(context, this@ExternalPagePresenter, view, navigator, this@ExternalPagePresenter, url)
            }
        }
    }

    /**
     * Registered for both "close" and "close-cp-iframe".
     */
    private val closeHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            navigator!!.closeCurrentScreen()
        }
    }

    /**
     * Starts navigation to the given pageUrl in a coroutine on uiScope.
     */
    private val goToExternalPageHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val pageUrl = command.get("pageUrl")!!
            uiScope.launch {
                goToExternalPage(this@ExternalPagePresenter, pageUrl)
            }
        }
    }

    /**
     * Each command builds its own IO-plus-Job context for logOutPlayer.
     */
    private val logoutHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                logOutPlayer(context, Logger, this@ExternalPagePresenter, this@ExternalPagePresenter)
            }
        }
    }

    private val openDepositHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            navigator?.showDeposit()
        }
    }

    /**
     * Ignores commands without a url. Otherwise it opens the URL on top, with a new IO-plus-Job
     * context.
     */
    private val webpageHandler = object : HtcmdCommandHandler {
        override fun onCommand(command: Htcmd) {
            val url = command.get("url") ?: return
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                openWebpageOnTop(context, this@ExternalPagePresenter, this@ExternalPagePresenter, this@ExternalPagePresenter, url)
            }
        }
    }

    override fun headerClicked() {
        view.scrollContentUp()
    }

    /**
     * Removes each handler that onStart registers; this list must stay in step with onStart. Each
     * handler object is passed once, with no action name, even when it was registered under
     * several actions: loginHandler, closeHandler and faHelper are examples.
     */
    override fun onStop() {
        model.unregisterHtcmdCommandHandler(this)
        model.unregisterHtcmdCommandHandler(loginHandler)
        model.unregisterHtcmdCommandHandler(depositHandler)
        model.unregisterHtcmdCommandHandler(registrationCompletedHandler)
        model.unregisterHtcmdCommandHandler(registrationSuccessHandler)
        model.unregisterHtcmdCommandHandler(launchAppHandler)
        model.unregisterHtcmdCommandHandler(changeTitleHtcmdCommandHandler)
        model.unregisterHtcmdCommandHandler(deepLinkHandler)
        model.unregisterHtcmdCommandHandler(mitIdAuthHandler)
        model.unregisterHtcmdCommandHandler(portalEventHandler)
        model.unregisterHtcmdCommandHandler(openWebPageHandler)
        model.unregisterHtcmdCommandHandler(openUrlInBrowserHandler)
        model.unregisterHtcmdCommandHandler(openCustomTabHandler)
        model.unregisterHtcmdCommandHandler(accountCreatedHandler)
        model.unregisterHtcmdCommandHandler(openLoginHandler)
        model.unregisterHtcmdCommandHandler(goToHomePageHandler)
        model.unregisterHtcmdCommandHandler(faHelper)
        model.unregisterHtcmdCommandHandler(closeHandler)
        model.unregisterHtcmdCommandHandler(goToExternalPageHandler)
        model.unregisterHtcmdCommandHandler(logoutHandler)
        model.unregisterHtcmdCommandHandler(openDepositHandler)
        model.unregisterHtcmdCommandHandler(webpageHandler)
    }

    /**
     * The presenter itself receives "command". faHelper receives "close", "disableUI" and
     * "enableUI", and "close" also has closeHandler, which is registered after faHelper.
     */
    override fun onStart() {
        // client registers to events
        model.registerHtcmdCommandHandler(
            "command",
            this@ExternalPagePresenter
        )
        model.registerHtcmdCommandHandler("login", loginHandler)
        model.registerHtcmdCommandHandler("loginsuccess", loginHandler)
        model.registerHtcmdCommandHandler("openLogin", openLoginHandler)
        model.registerHtcmdCommandHandler("registersuccess", registrationSuccessHandler)
        model.registerHtcmdCommandHandler("goToHomePage", goToHomePageHandler)
        model.registerHtcmdCommandHandler("madeDeposit", depositHandler)
        model.registerHtcmdCommandHandler("madeFirstDeposit", depositHandler)
        model.registerHtcmdCommandHandler("registrationCompleted", registrationCompletedHandler)
        model.registerHtcmdCommandHandler("launchApp", launchAppHandler)
        model.registerHtcmdCommandHandler("changeTitle", changeTitleHtcmdCommandHandler)
        model.registerHtcmdCommandHandler("deeplink", deepLinkHandler)
        model.registerHtcmdCommandHandler("mitIdAuth", mitIdAuthHandler)
        model.registerHtcmdCommandHandler("portalEvent", portalEventHandler)
        model.registerHtcmdCommandHandler("close", faHelper)
        model.registerHtcmdCommandHandler("close", closeHandler)
        model.registerHtcmdCommandHandler("close-cp-iframe", closeHandler)

        model.registerHtcmdCommandHandler("disableUI", faHelper)
        model.registerHtcmdCommandHandler("enableUI", faHelper)
        model.registerHtcmdCommandHandler("openWebPage", openWebPageHandler)
        model.registerHtcmdCommandHandler("OpenUrlInBrowser", openUrlInBrowserHandler)
        model.registerHtcmdCommandHandler("goToExternalPage", goToExternalPageHandler)
        model.registerHtcmdCommandHandler("logout", logoutHandler)
        model.registerHtcmdCommandHandler("openDeposit", openDepositHandler)
        model.registerHtcmdCommandHandler("webpage", webpageHandler)
        model.registerHtcmdCommandHandler("openCustomTab", openCustomTabHandler)
        model.registerHtcmdCommandHandler("accountCreated", accountCreatedHandler)
    }

    /**
     * The condition reads !hasResponse || (login state changed &&
     * reloadPageOnResumeAfterUserStateChanged). For example, with a response already received, a
     * change from logged out to logged in reloads the page only when the flag is set.
     */
    override fun onResume() {
        isViewResumed = true
        val newLoginState: Boolean = middleLayer.userService.userState.isLoggedIn
        if (!hasResponse || newLoginState != lastLoginState && reloadPageOnResumeAfterUserStateChanged) {
            if (showLoadingScreenOnLoading) {
                view.showProgressView()
            }
            initUrl()
        }

        // Fires only on a change from logged in to logged out. The navigation is posted through a
        // Handler, so it runs after onResume has returned.
        if (lastLoginState != newLoginState && lastLoginState) {
            Handler().post { navigator!!.goToMainScreen() }
        }
        // The subscription is made before lastLoginState is updated, and it is cancelled again in
        // onPause or when a LoggedIn event arrives.
        subscribeToLoginEvents()
        lastLoginState = newLoginState

        connectionJob?.cancelSafely()
        // newLoginState is captured at resume time. Any emission with a connection while the
        // current login state differs from that captured value refetches the URL, and later
        // emissions do so again until the next resume.
        connectionJob = middleLayer.reconnectionManager.observeConnection()
            .flowOn(Dispatchers.IO)
            .onEach { isConnected ->
                if (isConnected && newLoginState != middleLayer.userService.userState.isLoggedIn) {
                    initUrl()
                }
            }.onCompletion {
            }.catch {
                Logger.e(ExternalPagePresenter::class.java, it)
            }.launchIn(uiScope)

        loginPopupsJob?.cancelSafely()
        // Only emissions equal to false, meaning the login popups are not shown, lead to
        // processing of the remaining popups.
        loginPopupsJob = middleLayer
            .userService
            .isLoginPopupsShown()
            .filter {
                !it
            }
            .flowOn(Dispatchers.IO)
            .onEach {
                loginPopupsManager.processRemainingPopups()
            }
            .onCompletion {
            }
            .catch { Logger.e(ExternalPagePresenter::class.java, it) }
            .launchIn(uiScope)
    }

    /**
     * Stops every flow that onResume started. The login-event job is stopped through
     * unsubscribeFromLoginEvents.
     */
    override fun onPause() {
        isViewResumed = false
        unsubscribeFromLoginEvents()
        connectionJob?.cancelSafely()
        loginPopupsJob?.cancelSafely()
    }

    /**
     * Clearing hasResponse means that, if the screen is paused before this fetch answers, the next
     * onResume fetches again.
     */
    override fun onRetryClicked() {
        if (showLoadingScreenOnLoading) {
            view.showProgressView()
        }

        hasResponse = false
        initUrl()
    }

    override fun onCloseClicked() {
        navigator!!.closeCurrentScreen()
    }

    /**
     * A lastVisitedPage of "gamesuitemap" sends map_closed, and any other non-null value sends
     * shop_closed. With null, no event is sent. The screen is closed in every case.
     */
    override fun onCloseKRiseScreen() {
        SuiteHelper.lastVisitedPage?.let {
            middleLayer.analytics.sendEvent(
                Events.just(if (it == "gamesuitemap") "map_closed" else "shop_closed")
            )
        }

        onCloseClicked()
    }

    override fun onBackNavigation() {
        view.goBackNavigation()
    }

    override fun onForwardNavigation() {
        view.goForward()
    }

    override fun isBackUrlEmpty(): Boolean {
        return TextUtils.isEmpty(model.backUrl)
    }

    /**
     * With a stored backUrl, it is cleared before loading, so the next press takes the other
     * branch. With no backUrl, a stored login command is replayed before falling back to the
     * header's default back behavior.
     */
    override fun backButtonClicked() {
        val backUrl = model.backUrl
        if (TextUtils.isEmpty(backUrl)) {
            val lastLoginCommand = model.lastLoginCommand()
            if (lastLoginCommand != null) {
                doLogin(this@ExternalPagePresenter.model.lastLoginCommand()!!)
            } else {
                super.backButtonClicked()
            }
        } else {
            model.backUrl = null
            view.loadUrl(backUrl!!)
        }
    }

    override fun onOkClicked() {
        view.hideProgressView()
    }

    /**
     * When the leaderboard feature is on and this page's urlId is the discovery code, the
     * leaderboard text is used with its own second argument. Every other page uses the generic
     * text.
     */
    override fun onWebViewError() {
        if (middleLayer.leaderboardHelper.isFeatureEnabled && model.urlId == ILeaderboardHelper.discoveryCode) {
            doIfViewResumedOrReset { view.showRetryDialog(I18N.get("LOBBY_LEADERBOARD_PAGE_CANT_OPEN_PAGE"), 4) }
        } else {
            doIfViewResumedOrReset { view.showRetryDialog(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"), 1) }
        }
    }

    /**
     * New windows and downloads are handed to the browser, not to the view.
     */
    override fun onOpenUrlInNewWindow(url: String) {
        (navigator as ExternalPageContract.Navigator).openUrlInBrowser(url)
    }

    override fun onDownloadStarted(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        (navigator as ExternalPageContract.Navigator).openUrlInBrowser(url)
    }

    /**
     * Progress is shown only when loading screens are enabled and skipping at page start is off.
     * In every other case, the progress view is hidden.
     */
    override fun onPageStarted(url: String) {
        if (showLoadingScreenOnLoading && !skipLoadingOnPageStart) {
            view.showProgressView()
        } else {
            view.hideProgressView()
        }
    }

    /**
     * A null urlId is looked up as "". Any script returned is wrapped in an immediately invoked
     * function and evaluated in the page.
     */
    override fun onPageFinished() {
        view.hideProgressView()
        val js = middleLayer.analytics.getSpecificDataToInjectToWebView(model.urlId ?: "")
        if (js.isNotEmpty()) {
            view.evaluateJavascript("javascript:(function() { $js })()")
        }
    }

    /**
     * If the screen is paused, nothing is shown; hasResponse is cleared instead, so the next
     * onResume refetches.
     */
    override fun onPageTimeout() {
        doIfViewResumedOrReset {
            view.stopLoading()
            if (showLoadingScreenOnLoading) {
                view.showProgressView()
            }

            view.showRetryDialog(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"), 1)
        }
    }

    /**
     * Reads the "message" parameter as JSON. A missing message gives null. Only classId 6 is acted
     * on; every other class is logged and ignored.
     */
    override fun onCommand(command: Htcmd) {
        Logger.i("onCommand ${command.action}")
        val traceData: HtcmdMessage? = Gson()
            .fromJson(command["message"], HtcmdMessage::class.java)
        if (traceData?.classId == 6) {
            updateCustomerId(traceData.customerID, null)
            middleLayer.analytics.sendEvent(
                Events.just("on_sign_up")
                    .withPlaceholder("{username}", traceData.username)
            )

            // With auto-login disabled, the page's credentials are dropped: cookies are cleared
            // and the screen closes.
            if (!middleLayer.repository.licenseeSettings.isAutoLoginEnabled) {
                middleLayer.cookies.clear()
                navigator!!.closeCurrentScreen()
                return
            }

            if (traceData.isStayOnPage) {
                model.stayOnPageAfterLogin(true)
                // Subscribes before calling login, so the resulting LoggedIn event reaches
                // setLoginState and hides the progress view.
                subscribeToLoginEvents()
                middleLayer.userService.login(traceData.username, traceData.password, HashMap())
            } else {
                model.stayOnPageAfterLogin(false)
                val args = Bundle()
                args.putParcelable("EXTRA_GAME_INFO", model.currentGame)
                // The auto-login screen gets the credentials with empty token strings and the
                // current game in the arguments.
                navigator!!.showAutoLogin(
                    traceData.username,
                    traceData.password,
                    "",
                    "",
                    args
                )
            }
        }
    }

    override fun facebookRegistration(activity: Activity) {
        // The progress view is changed on the UI thread, and the registration runs in uiScope with
        // its own IO-plus-Job context.
        activity.runOnUiThread {
            view.showProgressView()
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                registerThroughFacebook(context, this@ExternalPagePresenter, this@ExternalPagePresenter, this@ExternalPagePresenter, activity)
            }
        }
    }

    /**
     * Shared by the login, registration-success, goToHomePage and back-button paths;
     * trackRegistration is true only from registrationSuccessHandler.
     */
    private fun doLogin(htcmd: Htcmd, trackRegistration: Boolean = false) {
        if (!middleLayer.repository.licenseeSettings.isAutoLoginEnabled) {
            middleLayer.cookies.clear()
            navigator!!.closeCurrentScreen()
            return
        }

        // When a user is already logged in, the command is dropped without opening a second
        // auto-login.
        if (this@ExternalPagePresenter.middleLayer.repository.userInfo.isLoggedIn) {
            return
        }

        val userName = htcmd["username"]
        val password = htcmd["password"]
        // temptoken is preferred, and sessionToken is used only when temptoken is absent.
        val temporaryToken = htcmd["temptoken"] ?: htcmd["sessionToken"]
        val emailPasswordToken: String? = htcmd["token"]

        // Must run before the Bundle is built, because STAY_ON_PAGE_AFTER_LOGIN reads this value
        // back from the model.
        model.stayOnPageAfterLogin(htcmd.isStayOnPage)
        // customerID is preferred; updateCustomerId falls back to userId when customerID is null
        // or empty.
        updateCustomerId(htcmd["customerID"], htcmd["userId"])

        // Only the keys present in the command are copied, so the map may be empty.
        val customTokens = HashMap<String, String>()
        val ukey = htcmd["ukey"]
        if (ukey != null) {
            customTokens["ukey"] = ukey
        }

        val externalToken2 = htcmd["ExternalToken2"]
        if (externalToken2 != null) {
            customTokens["ExternalToken2"] = externalToken2
        }

        // redirect_url is decoded once here and resolved against the shown URL. For example,
        // "%252Fhome" becomes "%2Fhome".
        var redirectUrl = htcmd["redirect_url"]
        // An input that is not valid percent-encoding, such as "%zz", makes decode throw
        // IllegalArgumentException. In that case the raw value is kept and still resolved.
        if (!redirectUrl.isNullOrEmpty()) {
            try {
                redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                // keep the url as it is
            } catch (e: IllegalArgumentException) {
                // keep the url as it is
            }

            redirectUrl = Utils.handleRelativeUrl(redirectUrl, view.getShownUrl())
        }

        val args = Bundle().apply {
            // Asks for the cashier only after a registration and only when the model enables it
            // after sign-up.
            putBoolean("EXTRA_OPEN_CASHIER", trackRegistration && model.isOpenCashierAfterSignUp())
            putParcelable("EXTRA_GAME_INFO", model.currentGame)
            putString("REDIRECT_URL", redirectUrl)
            putBoolean("TRACK_REGISTRATION", trackRegistration)
            putSerializable("CUSTOM_TOKENS", customTokens)
            putBoolean("STAY_ON_PAGE_AFTER_LOGIN", model.stayOnPageAfterLogin())
        }

        navigator!!.showAutoLogin(
            userName,
            password,
            temporaryToken,
            emailPasswordToken,
            args
        )
    }

    /**
     * Called for each event from loginEventFlow.
     */
    fun setLoginState(event: LoginEvent) {
        Logger.i(ExternalPagePresenter::class.java, event.toString())
        when (event.loginState) {
            LoginState.ForceUpdate -> navigator!!.navigateToForceUpdateScreen()
            // Unsubscribing here means later login events are ignored until onResume or onCommand
            // subscribes again.
            LoginState.LoggedIn -> {
                middleLayer.fingerprintLogin.saveNativeLoginTimestampIfRequired()
                unsubscribeFromLoginEvents()
                middleLayer.landingPageHelper.obtainDefaultLandingPage()
                loginPopupsManager.processLogin(event)
                // A login made on this page only hides the progress; after any other the auto-login screen goes on.
                if (model.stayOnPageAfterLogin()) processLogin()
            }
            // Goes to the main screen first and then opens the login screen.
            LoginState.Error -> {
                navigator!!.goToMainScreen()
                navigator!!.showLogin()
            }
            LoginState.ShowTermsAndConditions -> {
                view.hideProgressView()
                // The event's data must be a String here, or the cast throws.
                view.showTermsAndConditions(event.data as String)
            }
            LoginState.LoggedOut -> {
                navigator!!.goToMainScreen()
            }
            LoginState.Loading -> {
                if (showLoadingScreenOnLoading) {
                    view.showProgressView()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Declining hides the progress view, closes the screen and forces a logout. Accepting shows
     * progress when loading screens are enabled.
     */
    override fun acceptTermsAndConditions(flag: Boolean) {
        if (flag) {
            if (showLoadingScreenOnLoading) {
                view.showProgressView()
            }
            middleLayer.userService.acceptTermsAndConditions()
        } else {
            view.hideProgressView()
            navigator!!.closeCurrentScreen()
            middleLayer.userService.forceLogout()
        }
    }

    /**
     * Hides the progress view when the user stays on the page, and closes the screen otherwise.
     */
    private fun processLogin() {
        if (model.stayOnPageAfterLogin()) {
            view.hideProgressView()
        } else {
            navigator!!.closeCurrentScreen()
        }
    }

    /**
     * Each call launches a new fetch with its own Job and does not cancel fetches that are still
     * running. The result arrives through onResult or onError.
     */
    private fun initUrl() {
        val context: CoroutineContext = Dispatchers.IO + Job()
        uiScope.launch(EmptyCoroutineContext) {
            fetchPageUrl(onError, context, onResult, this@ExternalPagePresenter)
        }
    }

    /**
     * Only GetUrlsException is handled. For any other throwable, nothing is shown, even though
     * onError has already set hasResponse to true.
     */
    private fun handleError(throwable: Throwable, view: ExternalPageContract.View) {
        if (throwable is GetUrls.GetUrlsException) {
            val error = throwable.error

            if (error == GetUrls.Error.NO_CONNECTION) {
                doIfViewResumedOrReset(HandleErrorNoConnectionAction(view))
            } else if (error == GetUrls.Error.URL_NOT_AVAILABLE) {
                doIfViewResumedOrReset(HandleErrorUrlNotAvailableAction(view))
            } else {
                onWebViewError()
            }
        }
    }

    /**
     * The openIn query value is compared with "browser" without regard to case. A URL without that
     * parameter gives false.
     */
    private fun isOpenInBrowser(url: String?): Boolean {
        val uri = Uri.parse(url)
        if (uri == null) {
            return false
        }

        val openIn = uri.getQueryParameter(ExternalPagePresenter.OPEN_IN_PARAM)
        return BROWSER.equals(openIn, ignoreCase = true)
    }

    /**
     * Cancels any earlier collector first, so events are never delivered twice; events are
     * collected on uiScope.
     */
    private fun subscribeToLoginEvents() {
        loginEventJob?.cancelSafely()
        loginEventJob = middleLayer.userService.loginEventFlow
            .flowOn(Dispatchers.IO)
            .onEach { event ->
                setLoginState(event)
            }
            .onCompletion {
            }
            .catch { Logger.e(ExternalPagePresenter::class.java, it) }
            .launchIn(uiScope)
    }

    private fun unsubscribeFromLoginEvents() {
        loginEventJob?.cancelSafely()
    }

    /**
     * For example, customerId "" with userId "42" sends cId "42". When both are null or empty, the
     * tracker is not updated.
     */
    private fun updateCustomerId(customerId: String?, userId: String?) {
        var customerId: String? = customerId
        if (customerId.isNullOrEmpty()) {
            customerId = userId
        }

        if (!customerId.isNullOrEmpty()) {
            middleLayer.analytics.tracker.updateWithTrackerData(
                TrackerData.Builder().apply { cId = customerId }.build()
            )
        }
    }

    /**
     * Returning true tells the web view that the URL is handled here. matches needs the whole
     * string to fit the pattern, so "mailto:a@b" is handed to the navigator while "x mailto:" is
     * not. The session-drop branch applies only when the URL contains the mapped redirect and the
     * view reports that a lost connection should cause a logout.
     */
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        val urlsMap = middleLayer.repository.urlsMapping
        val redirectUrl = if (urlsMap.containsKey(ExternalPagePresenter.SESSION_DROP_DOWN_REDIRECT)) urlsMap[ExternalPagePresenter.SESSION_DROP_DOWN_REDIRECT] else ""
        val nativeCallRegex = "(tel:|sms:|smsto:|mms:|mmsto:|mailto:).*"
        if (url.matches(nativeCallRegex.toRegex())) {
            navigator!!.handleWebViewScheme(url)
            return true
        } else if (!TextUtils.isEmpty(redirectUrl) && url.contains(redirectUrl!!) && view.shouldLogoutAfterLostConnection()) {
            middleLayer.cookies.clear()
            val context: CoroutineContext = Dispatchers.IO + Job()
            uiScope.launch(EmptyCoroutineContext) {
                logOutAfterSessionDrop(context, Logger, this@ExternalPagePresenter, this@ExternalPagePresenter)
            }
            return true
        }

        return false
    }

    /**
     * A null or blank value is returned as it is. Otherwise, for example, "%2Fpromo" is decoded to
     * "/promo" and then resolved against the shown URL.
     */
    private fun decodeUrl(backUrl: String?): String? {
        if (backUrl.isNullOrBlank()) {
            return backUrl
        }

        var result: String? = backUrl
        try {
            result = URLDecoder.decode(backUrl, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // keep the url as it is
        }

        return Utils.handleRelativeUrl(result, view.getShownUrl())
    }

    /**
     * When the screen is paused, the action is dropped and hasResponse is cleared, so the next
     * onResume refetches and can report the failure again.
     */
    private fun doIfViewResumedOrReset(action: () -> Unit) {
        if (isViewResumed) {
            action()
        } else {
            hasResponse = false
        }
    }

    /**
     * Starts a server-time request on uiScope with its own IO-plus-Job context.
     */
    override fun requestServerTime() {
        val context: CoroutineContext = Dispatchers.IO + Job()
        uiScope.launch(EmptyCoroutineContext) {
            loadServerTime(context, this@ExternalPagePresenter, this@ExternalPagePresenter, this@ExternalPagePresenter)
        }
    }

    /**
     * An unknown gameId does nothing. A logged-out user is sent to the standard login, with the
     * game as the after-login action, when demo play is disabled for logged-out users. Otherwise
     * the game starts with "map" as source, in real mode when SuiteHelper.mode is "real".
     */
    override fun openGame(gameId: String) {
        val gameInfo: GameInfo? = middleLayer.gamesRepository.getGame(gameId)
        gameInfo?.let {
            if (!middleLayer.repository.licenseeSettings.demoMode.isLoggedOutEnabled && !middleLayer.userService.userState.isLoggedIn) {
                navigator!!.showStandardLogin(LoginFragmentFactory.buildAfterLoginAction(null, gameInfo, null, null))
            } else {
                val extras = HashMap<String, String>().also {
                    it["{source}"] = "map"
                    it["{game_source}"] = "map"
                }

                navigator?.runGameWithParams(LaunchGameParams(gameId, isRealMode = SuiteHelper.mode == "real", analyticsParams = extras))
            }
        }
    }

    /**
     * OPEN_IN_PARAM and BROWSER are read by isOpenInBrowser, and SESSION_DROP_DOWN_REDIRECT is the
     * key looked up in urlsMapping.
     */
    companion object {
        const val TAG = "ExternalPagePresenter"
        const val BROWSER = "browser"
        const val OPEN_IN_PARAM = "openIn"
        const val SESSION_DROP_DOWN_REDIRECT = "session_drop_down_redirect"
        const val QUERY_PARAMETER_IS_IFRAME_REQUIRED = "isIFrameRequired"
        const val HANDLED_SCHEMES = "(tel:|sms:|smsto:|mms:|mmsto:|mailto:).*"
    }
}
