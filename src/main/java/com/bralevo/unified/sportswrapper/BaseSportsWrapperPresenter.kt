/*
 * Runs a sports screen in a web view. On each resume it sets a VelveTec cancel callback, starts a
 * login-state watcher that lives for the whole process, and loads the URL from getUrl. The
 * companion state is shared by every subclass and instance: the isFirstLaunch flag and
 * sportsReadyFlow, which the view checks before it shows progress. Page commands are registered on
 * the shared webViewClient in onStart and cleared in onStop, and are registered again around each
 * web view reset. shouldOverrideUrlLoading takes over messaging links and the session-drop
 * redirect.
 */
package com.bralevo.unified.sportswrapper

import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.velvetec.VelveTecRequestCancelledException
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

abstract class BaseSportsWrapperPresenter(
    val middleLayer: MiddleLayer,
    view: SportsWrapperContract.View,
    navigator: SportsWrapperContract.Navigator,
    private val uiScope: LifecycleCoroutineScope
) : HeaderPresenter<SportsWrapperContract.View, SportsWrapperContract.Navigator>(view, navigator), SportsWrapperContract.Presenter {
    companion object {
        /**
         * Guards subscribe. Nothing here sets it back to null, so the watcher starts once per
         * process, however many presenters are created.
         */
        var job: Job? = null
        /**
         * Starts true. loadUrl sets it to false after its first load, whether that load worked or
         * failed.
         */
        var isFirstLaunch = MutableStateFlow(true)
        private val _sportsReadyFlow = MutableStateFlow(SportsReady(false, false))
        val sportsReadyFlow = _sportsReadyFlow.asStateFlow()
        fun subscribe(middleLayer: MiddleLayer) {
            if (job == null) {
                // Because of distinctUntilChanged, only the first state and real login/logout
                // changes go on to mark userStatusUpdated.
                job = middleLayer.userService.userStateFlow
                    .map { userState ->
                        userState.isLoggedIn
                    }.distinctUntilChanged()
                    .map {
                        _sportsReadyFlow.value.copy(userStatusUpdated = true)
                    }.flowOn(Dispatchers.IO)
                    .onEach {
                        // Only userStatusUpdated is merged into the latest value, so a
                        // sportsbookReady change made after the map ran is kept.
                        _sportsReadyFlow.update { current -> current.copy(userStatusUpdated = it.userStatusUpdated) }
                    }.onCompletion {
                        // When collection ends, whether normally or with an error,
                        // userStatusUpdated returns to false.
                        _sportsReadyFlow.update { it.copy(userStatusUpdated = false) }
                    }.catch { e ->
                        Logger.e("SportsWrapperPresenter", e)
                        _sportsReadyFlow.update { it.copy(userStatusUpdated = false) }
                    }.launchIn(ioScopeNonCancelable)
            }
        }
    }

    private var loadJob: Job? = null

    abstract suspend fun getUrl(subPage: String? = null): String

    override fun handleMenuAction(style: MenuItemWrapperStyle) {
        super<SportsWrapperContract.Presenter>.handleMenuAction(style)
    }

    override fun headerClicked() {
        view.scrollContentUp()
    }

    fun loadUrl() {
        // Progress shows on the first launch, or whenever the view reports that the current
        // SportsReady value is not ready.
        if (isFirstLaunch.value || !(view.isSportsReady(sportsReadyFlow.value))) {
            view.showProgress()
        }
        // Cancels an earlier load, so repeated resume or refresh calls do not stack collectors.
        loadJob?.cancel()
        // The filter passes only true. Once the flag is false, a new call loads nothing, and the
        // job waits until the flag turns true again.
        loadJob = isFirstLaunch.filter {
            it
        }.map {
            // Runs on IO before the URL is built. A cancelled check arrives in catch as
            // VelveTecRequestCancelledException.
            if (middleLayer.repository.regulationConfig.velveTecConfig.isCheckOnSportsPage) {
                view.runVelveTecFlow()
            }
            // getUrl is suspending and runs on IO because of the flowOn below.
            getUrl()
        }.flowOn(Dispatchers.IO)
            .onEach { url ->
                unregisterCommandHandlers()
                view.resetWebView()
                registerCommandHandlers()
                view.loadUrl(url)
                // Clearing the flag ends this load cycle. The collector then sees false and
                // filters it out.
                isFirstLaunch.onNext(false)
            }.onCompletion {

            }.catch { e ->
                if (e is VelveTecRequestCancelledException) {
                    navigator?.goToCasino()
                } else {
                    navigator?.goToMainScreen()
                }
                isFirstLaunch.onNext(false)
                unregisterCommandHandlers()
                view.resetWebView()
                registerCommandHandlers()
                // Hides loading here because no page load was started that would reach
                // onPageFinished.
                navigator?.forceHideLoadingView()
            }.launchIn(uiScope)
    }

    override fun loginButtonClicked() {
        super.loginButtonClicked()
        middleLayer.landingPageHelper.startLoginFromHome()
    }

    override fun onDownloadStarted(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        // Downloads are not handled in the web view. The URL is opened in an external browser.
        navigator!!.openUrlInBrowser(url)
    }

    override fun onPageFinished() {
        navigator?.forceHideLoadingView()
    }

    override fun onPageStarted(url: String) {
        if (isFirstLaunch.value || !(view.isSportsReady(sportsReadyFlow.value))) {
            view.showProgress()
        }
    }

    override fun onPageTimeout() {
        navigator?.forceHideLoadingView()
    }

    override fun onPause() {
        // The VelveTec cancel callback is only set while the screen is resumed.
        middleLayer.velveTecHelper.velveTecCancelled = null
    }

    override fun onResume() {
        // The callback only navigates when the config blocks the sports page after a failed check.
        // Otherwise a cancel does nothing.
        middleLayer.velveTecHelper.velveTecCancelled = {
            if (middleLayer.velveTecHelper.velveTecConfig.blockSportsPageIfCheckFailed) {
                navigator?.goToCasino()
            }
        }
        // Safe to call on every resume, because the job guard starts the watcher only once.
        subscribe(middleLayer)
        loadUrl()
    }

    override fun onStart() {
        registerCommandHandlers()
    }

    override fun onStop() {
        unregisterCommandHandlers()
    }

    override fun refresh() {
        loadUrl()
    }

    /**
     * Returns the client, or null. When the static client is null, no handler is registered.
     */
    fun registerCommandHandlers() = BaseSportsWrapperFragment.webViewClient?.apply {
        registerHtcmdCommandHandler("logout") {
            uiScope.launch(EmptyCoroutineContext) {
                try {
                    // The separate Job means that cancelling uiScope does not cancel the logout
                    // block itself. Any Exception is only logged.
                    withContext(Dispatchers.IO + Job()) {
                        middleLayer.userService.logout()
                    }
                } catch (e: Exception) {
                    Logger.e("SportsWrapperPresenter", e)
                }
            }
        }

        registerHtcmdCommandHandler("openDeposit") {
            navigator?.showDeposit()
        }

        registerHtcmdCommandHandler("openLogin") {
            loginButtonClicked()
        }
        // portalReady and sportsbookReady both set sportsbookReady to true. Nothing in this class
        // sets it back to false.
        registerHtcmdCommandHandler("portalReady") {
            uiScope.launch {
                _sportsReadyFlow.update { it.copy(sportsbookReady = true) }
            }
        }

        registerHtcmdCommandHandler("sportsbookReady") {
            uiScope.launch {
                _sportsReadyFlow.update { it.copy(sportsbookReady = true) }
            }
        }

        registerHtcmdCommandHandler("openCasinoPage") {
            navigator?.goToCasino()
        }

        registerHtcmdCommandHandler("openCustomTab") {
            // A missing or empty path is ignored.
            it["path"]?.let { path ->
                if (path.isNotEmpty()) {
                    view.loadUrlInCustomTab(path)
                }
            }
        }

        registerHtcmdCommandHandler("goToExternalPage") { params ->
            params["pageUrl"]?.let { url ->
                if (url.isNotEmpty()) {
                    // An empty pageUrl is skipped. The second argument is passed as false.
                    navigator?.openUrl(ExternalPageParams(url), false)
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(url: String): Boolean {
        var overriding = false
        val mapping = middleLayer.repository.urlsMapping
        // A missing key gives an empty string. TextUtils.isEmpty then skips the redirect check,
        // and it does the same for a null value.
        val sessionDropDownRedirectUrl = if (mapping.containsKey("session_drop_down_redirect")) {
            mapping["session_drop_down_redirect"]
        } else {
            ""
        }

        // Phone, SMS and mail links are handed over to the system
        val regexPattern = Regex("(tel:|sms:|smsto:|mms:|mmsto:|mailto:).*")
        if (url.matches(regexPattern)) {
            navigator!!.handleWebViewScheme(url)
            overriding = true
        } else if (!TextUtils.isEmpty(sessionDropDownRedirectUrl) && url.contains(sessionDropDownRedirectUrl!!)) {
            // Session dropped on the web side: clear cookies, log out and return to the main screen
            middleLayer.cookies.clear()
            // Returning true stops the web view from loading the redirect URL itself.
            overriding = true
            uiScope.launch(EmptyCoroutineContext) {
                try {
                    withContext(Dispatchers.IO + Job()) {
                        middleLayer.userService.logout()
                    }
                } catch (e: Exception) {
                    Logger.e("SportsWrapperPresenter", e)
                }
            }
            navigator!!.goToMainScreen()
        }
        // False lets the web view load every other URL normally.
        return overriding
    }

    fun unregisterCommandHandlers() = BaseSportsWrapperFragment.webViewClient?.apply {
        // Clears every handler on the shared client, including any that other code registered.
        clearAllHtcmdHandlers()
    }
}
