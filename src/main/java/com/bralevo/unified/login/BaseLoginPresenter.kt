/*
 * Drives a login screen by turning the user service's login events into view updates and
 * navigation, and forwards each kind of login request to that service. onStart subscribes on
 * uiScope to login events and to the login-popup flows. onStop, when not logged in, watches for
 * events on a background scope only to flag that one arrived, and the next onStart replays the
 * newest event. When the login popups report shown, the model's game, if any, is launched in real
 * mode and the screen closes; onDestroy then runs the model's exit action, and otherwise stops the
 * login.
 */
package com.bralevo.unified.login

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.login.weblogin.WebLoginModel
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.newIoScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * The navigator may be null, so every navigator call below is skipped silently when it is absent.
 */
open class BaseLoginPresenter<V : BaseLoginContract.View, N : BaseLoginContract.Navigator, M : BaseLoginContract.Model>(
    private val middleLayer: MiddleLayer,
    fingerprintHelper: FingerprintHelper,
    view: V,
    navigator: N?,
    private val model: M,
    private val loginPopupsManager: LoginPopupsManager,
    private val selectBottomNavigationItem: Boolean,
    private val uiScope: CoroutineScope
) : HeaderPresenter<V, N>(view, navigator), BaseLoginContract.Presenter {
    companion object {
        /**
         * Replaces the stored external token when a web model logs in with cookies, so the stored
         * token plays no part in the check in handleLoggedInState.
         */
        const val EMPTY_EXTERNAL_TOKEN = ""
    }

    /**
     * Hosts only the collector started in onStop; onStart cancels its children and onDestroy
     * cancels the whole scope.
     */
    private val backgroundScope = newIoScope
    /**
     * Set by the onStop collector when any event arrives while stopped; read and cleared in
     * onStart, and cleared again in onDestroy.
     */
    private var hasPendingEvents = false
    /**
     * Written by setLoginState before it acts on the event; onStop reads it to decide whether to
     * watch for missed events.
     */
    var loginState: LoginState = LoginState.LoggedOut
    private var fingerprintHelper = fingerprintHelper
    /**
     * Set only once the login popups report shown; onDestroy uses it to choose between the exit
     * action and stopping the login.
     */
    private var isFinishingAfterLogin = false

    init {
        // Gives the fingerprint helper this presenter as its navigator at construction, before any
        // lifecycle call.
        this.fingerprintHelper.injectNavigator(this)
    }

    override fun headerClicked() {
        view.scrollContentUp()
    }

    override fun onLoginProcessed(loginEvent: LoginEvent) {
        // The timestamp is saved before the popups manager sees the event.
        middleLayer.fingerprintLogin.saveNativeLoginTimestampIfRequired()
        loginPopupsManager.processLogin(loginEvent)
    }

    override fun registrationButtonClicked() {
        navigator?.showRegistration(model.getGame())
    }

    override fun forgotPasswordButtonClicked(userName: String) {
        navigator?.showForgotPasswordScreen(model.getGame(), userName)
    }

    override fun closeLogin() {
        navigator?.closeLoginScreen()
    }

    override fun lockBackButton(isLocked: Boolean) {
        navigator?.lockBackButton(isLocked)
    }

    override fun onStart() {
        subscribeToLoginPopupsEvents()
        fingerprintHelper.onStart()
        // Stops any collector left from onStop, so from here on events are handled only by the UI
        // subscription started below.
        backgroundScope.cancelChildren()

        // Replays only the newest event, not each one missed while stopped. The flag is cleared
        // once replayed, so a later onStart replays only events missed since.
        if (hasPendingEvents) {
            hasPendingEvents = false
            // The replay runs before the new subscription, so the replayed event is handled ahead
            // of any event the subscription delivers.
            setLoginState(middleLayer.userService.latestLoginEvent)
        }
        subscribeToLoginEvents()
    }

    override fun subscribeToLoginEvents() {
        // Each event goes through setLoginState on uiScope; an exception is logged by catch and
        // ends this subscription, and onCompletion logs only when its cause is null, that is, on a
        // normal finish.
        middleLayer.userService.loginEventFlow.flowOn(Dispatchers.IO)
            .onEach { setLoginState(it) }
            .onCompletion {
                if (it == null) {
                    Logger.d { "Login Subscription completed successfully. " }
                }
            }
            .catch { t -> Logger.e(t) { "An exception occurred while collecting login Events" } }
            .launchIn(uiScope)
    }


    private fun subscribeToLoginPopupsEvents() {
        loginPopupsManager.launchGameListener()
            .flowOn(Dispatchers.IO)
            .onEach {
                // The isNullOrEmpty check is what lets first be passed on with the non-null
                // assertion; pairs with a null or empty first are dropped.
                if (!it.first.isNullOrEmpty()) {
                    view.updateUserBalance(it.first!!, it.second)
                }
            }
            .onCompletion {
                if (it == null) {
                    Logger.d { "LoginPopupsManager event subscription completed successfully." }
                }
            }
            .catch { t -> Logger.e(t) { "An exception occurred while collecting game events: " } }
            .launchIn(uiScope)

        middleLayer.userService.isLoginPopupsShown()
            .filter {// only react once the login popups have been shown
                it
            }
            .flowOn(Dispatchers.IO)
            .onEach {
                // leave the login screen; the exit action runs in onDestroy
                isFinishingAfterLogin = true
                // a login for a game hands the game on, to be played for real
                model.getGame()?.let { navigator?.runGame(LaunchGameParams(it.id, isRealMode = true, gameInfo = it)) }
                navigator?.closeLoginScreen()
            }
            .onCompletion { if (it == null) Logger.d { "Login Popups shown subscription completed successfully." } }
            .catch { t -> Logger.e(t) { "An exception occurred while collecting login popups shown events" } }
            .launchIn(uiScope)


    }

    /**
     * Stores the state, then maps it to view or navigator calls; Error, ShowTermsAndConditions and
     * GamStopSelfExcluded cast data to String, so their events must carry a String, and any state
     * not listed is only stored.
     */
    private fun setLoginState(loginEvent: LoginEvent) {
        Logger.d { "setLoginState ${loginEvent.loginState}" }

        loginState = loginEvent.loginState
        when (loginState) {
            LoginState.Error -> {
                view.setProgressIndicator(false)
                view.showError(loginEvent.data as String)
            }
            LoginState.ForceUpdate -> navigator?.navigateToForceUpdateScreen()
            LoginState.Loading -> view.setProgressIndicator(true)
            LoginState.LoggedOut -> navigator?.closeLoginScreen(false)
            LoginState.LoggedIn -> handleLoggedInState(loginEvent)
            LoginState.Cancel -> view.setProgressIndicator(false)
            LoginState.ShowTermsAndConditions -> view.showTermsAndConditions(loginEvent.data as String)
            LoginState.GamStopSelfExcluded -> {
                view.setProgressIndicator(false)
                view.showGamStopSelfExcludedDialog(loginEvent.data as String)
                view.clearPassword()
            }
            LoginState.NameVerificationFail -> {
                view.setProgressIndicator(false)
                view.showNameVerificationFailDialog()
            }
            LoginState.NeedToResetPassword -> {
                view.setProgressIndicator(false)
                navigator?.showChangePasswordScreen(model.getGame())
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Saves the login name as both the saved and the cookie user name, then hands the event to
     * onLoginProcessed in both branches below; the branches differ only in the progress indicator.
     */
    fun handleLoggedInState(loginEvent: LoginEvent) {
        middleLayer.repository.userInfo.loginCredentials.let {
            middleLayer.settings.savedUserName = it.loginName
            middleLayer.settings.cookieUserName = it.loginName
            var externalToken = it.externalToken
            var loginWithCookies = false
            // For a web model logging in with cookies, loginWithCookies being true by itself sends
            // the check below to its else branch.
            if (model is WebLoginModel) {
                loginWithCookies = model.isLoginWithCookies
                if (loginWithCookies) externalToken = EMPTY_EXTERNAL_TOKEN
            }

            if (model.stayOnPageAfterLogin()) {
                view.setProgressIndicator(false)
            }
            // Example: password "pw" with stayOnPageAfterLogin false skips the hide above and
            // takes the else branch, which shows the indicator; with stayOnPageAfterLogin true
            // both calls hide it. If everything is blank and cookies are off, the indicator is
            // left as it was, unless the model stays on the page.
            if (it.password.isBlank()
                && externalToken.isBlank()
                && it.umsAuthToken.isBlank()
                && !loginWithCookies
            ) {
                onLoginProcessed(loginEvent)
            } else {
                onLoginProcessed(loginEvent)
                view.setProgressIndicator(!model.stayOnPageAfterLogin())
            }
        }
    }

    override fun acceptTermsAndConditions(accept: Boolean) {
        middleLayer.userService.run {
            // On accept the indicator is shown again while the service continues; on decline the
            // user is logged out and the indicator hidden.
            if (accept) {
                acceptTermsAndConditions()
                view.setProgressIndicator(true)
            } else {
                forceLogout()
                view.setProgressIndicator(false)
            }
        }
    }

    /**
     * Like the three login methods below, this only forwards to the user service and returns
     * nothing; the screen reacts through the login events collected from onStart.
     */
    override fun doLogin(
        userName: String,
        password: String,
        customTokens: Map<String, String>
    ){
        middleLayer.userService.login(userName, password, customTokens)
    }

    override fun doLoginByExternalToken(
        userName: String,
        externalToken: String,
        customTokens: Map<String, String>
    ) {
        middleLayer.userService.loginByExternalToken(userName, externalToken, customTokens)
    }

    override fun doLoginByTempToken(
        userName: String,
        tempToken: String,
        customTokens: Map<String, String>
    ) {
        middleLayer.userService.loginByTempToken(userName, tempToken, customTokens)
    }

    override fun doLoginByCookies(
        userName: String,
        customTokens: Map<String, String>
    ) {
        middleLayer.userService.loginWithCookies(userName, customTokens)
    }

    override fun onStop() {
        // Runs only when not logged in; this collector just sets the flag, so no view or
        // navigation call is made while stopped.
        if (loginState != LoginState.LoggedIn) {
            middleLayer.userService.loginEventFlow
                .flowOn(Dispatchers.IO)
                .onEach {
                    // replayed from the latest login event in onStart
                    hasPendingEvents = true
                }
                .onCompletion {
                    if (it == null) {
                        Logger.d { "Completed successfully" }
                    } else {
                        Logger.w { "Canceled exceptionally: message:${it.message}, ${it.stackTraceToString()}" }
                    }
                }
                .catch { t -> Logger.e(t) { "An exception occurred while collecting updates" } }
                .launchIn(backgroundScope)
        }
    }

    override fun onDestroy() {
        // The scope is cancelled outright rather than its children, so no collector can run on it
        // after destruction.
        backgroundScope.cancel()
        hasPendingEvents = false
        if (isFinishingAfterLogin) {
            // Reached only after the popups were shown, so the login is not stopped in this case.
            makeExitAction()
        } else {
            middleLayer.userService.stopLogin()
        }
    }

    @Suppress("DEPRECATION")
    private fun makeExitAction() {
        // OpenAccount passes the style's id, which may be null; any other action fires the style's
        // menu action, and nothing happens when the style is null.
        val exitMenuItemStyle = model.getMenuItemStyle()
        when (model.getAction()) {
            ActionType.OpenCashier -> navigator?.showDeposit()
            ActionType.OpenAccount -> navigator?.showMyAccountNavigationStrategy(exitMenuItemStyle?.id)
            ActionType.Home -> navigator?.startMainScreen()
            else -> {
                exitMenuItemStyle?.let { navigator?.fireMenuAction(it) }
            }
        }
    }
}
