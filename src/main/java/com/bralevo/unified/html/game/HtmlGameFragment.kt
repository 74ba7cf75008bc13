/*
 * Runs an HTML game inside a WebView hosted by a fragment, connecting the page to the lobby, a
 * presenter and a message manager. onCreate reads the game arguments, builds the web view client
 * and WebView, creates the model, presenter, game context and message manager, and starts
 * collecting page post messages. onViewCreated attaches the loading screen, help search, web view
 * container and regulation bar, and tracks the game's busy state. Flows started in onStart are
 * cancelled in onStop. The presenter drives loading through the View callbacks, and every close
 * path ends in forceCloseGame.
 */
package com.bralevo.unified.html.game

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.bralevo.gameplatform.component.GameContextProvider
import com.bralevo.gameplatform.context.IGameBusyInterface
import com.bralevo.gameplatform.overlay.view.game.HelpSearchEventListener
import com.bralevo.gameplatform.overlay.view.game.IHelpSearchField
import com.bralevo.keyboard.KeyboardVisibilityEventListener
import com.bralevo.keyboard.KeyboardVisibilityHandler
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.IMSEngagementMessagesManager
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.dialogs.AutoplayStateInterface
import com.bralevo.unified.commons.ext.addOnBackPressedCallback
import com.bralevo.unified.commons.ext.executeJs
import com.bralevo.unified.commons.ext.withCommonLaunchGamePlaceholders
import com.bralevo.unified.commons.game.GameContract
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.model.GameEngine
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.html.R
import com.bralevo.unified.html.features.realitycheck.RealityCheckHtml
import com.bralevo.unified.html.game.menu.GameMenuFragment
import com.bralevo.unified.html.model.GameError
import com.bralevo.unified.html.protocols.MessageManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import com.bralevo.utils.IoUtils
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the presenter's view, the message manager's view and the busy-context provider. It is
 * open so subclasses can replace initUnifiedWebViewClient and getDecodeUrl. Most lateinit fields
 * are set in onCreate or onViewCreated, so no callback may run before those.
 */
open class HtmlGameFragment : GameMenuFragment(), HtmlGameContract.View, GameContextProvider,
    HtmlMessageView {
    /**
     * Created on first use in onViewCreated, where it hides the help search field whenever the
     * soft keyboard closes.
     */
    val keyboardVisibilityHandler by lazy {
        KeyboardVisibilityHandler()
    }

    override val isSupportBothScreenOrientations = true

    /**
     * Copied from gameInfo in onCreate before initUnifiedWebViewClient, which uses it to choose
     * the htcmd URL adapter.
     */
    @GameEngine.Type
    var engineType: Int = 0

    /**
     * Depends only on the busy flag set by the busy flow collector, so window-session messages are
     * held back while the game reports busy.
     */
    override fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean {
        return !isGameBusy.get()
    }

    /**
     * Dialogs are refused while the game is busy or the presenter is in redirect mode. Calling
     * this before onCreate throws, because presenter is lateinit.
     */
    override fun canShowDialog() = !isGameBusy.get() && !presenter.isRedirectMode

    /**
     * Built on first access with the activity as context. That first access happens in onCreate
     * through initWebView, so the fragment must be attached by then.
     */
    val webView: WebView by lazy {
        WebView(requireActivity())
    }

    /**
     * Created in onCreate. Every page, menu and lifecycle callback forwards to it, so calls before
     * onCreate throw UninitializedPropertyAccessException.
     */
    private lateinit var presenter: HtmlGameContract.Presenter

    /**
     * Created in onViewCreated and used in onStart, onStop, onDestroy, splash hiding and reload,
     * so those must not run before the view exists.
     */
    private lateinit var regulationClockWrapper: GameRegulationBarWrapper
    lateinit var unifiedWebViewClient: UnifiedWebViewClient
    /**
     * Throws IllegalStateException if read before onCreate assigns it. reloadGame keeps its
     * isRealMode in step with the fragment's own copy.
     */
    private var htmlGameModel: HtmlGameModel by Delegates.notNull()

    /**
     * Assigned in onViewCreated from the lobby. The back-press callback and showHelpSearch read
     * it, and reading it earlier throws IllegalStateException.
     */
    var gameHelpSearchField: IHelpSearchField by Delegates.notNull()
    /**
     * Becomes true only in onGameReady. Until then, redirect-integration links are not diverted to
     * the external page, and onResume does not report the screen to statistics.
     */
    private var isGameReady = false
    private lateinit var htmlGameContext: HtmlGameContext
    private lateinit var loadingScreenView: IGameLoadingScreenView

    /**
     * Starts from the REAL_MODE argument and changes only in reloadGame. onGameReady and
     * switchToGame read it.
     */
    private var isRealMode: Boolean = false
    private var brandName: String? = null
    private lateinit var toasterMessageManager: IMSEngagementMessagesManager
    private lateinit var popupMessageManager: IMSEngagementMessagesManager
    private lateinit var windowSessionManager: IWindowSessionManager
    private lateinit var waitingMessagesManager: WaitingMessagesManager
    /**
     * Set to false while the multi-game loading screen is shown during onResize, and back to true
     * when it is hidden 1500 ms later.
     */
    var isMultipleGamesSwitchingEnabled = true

    /**
     * Written by the busy flow collector and read by allowMessageProcessingWSM and canShowDialog
     * without any other locking.
     */
    private val isGameBusy = AtomicBoolean()

    /**
     * Non-null only when the presenter enables reality check and the integration type allows it.
     * Otherwise the resume and pause calls on it are skipped.
     */
    private var realityCheck: RealityCheckHtml? = null

    /**
     * Collects page post messages from onCreate onward. It is not in startedJobs, so it keeps
     * running across onStop and ends only in forceCloseGame or finalize.
     */
    private var postCommunicationJob: Job? = null

    /**
     * Holds the collectors launched in onStart. onStop cancels and clears them, so each start gets
     * exactly one fresh set.
     */
    private val startedJobs = mutableListOf<Job>()

    /**
     * Exposed to page JavaScript under SESSION_ID_INTERFACE. WebView calls JavascriptInterface
     * methods on its own background thread rather than the main thread.
     */
    inner class HtmlGameWindowSessionIdInterface {
        @Suppress("unused")
        @JavascriptInterface
        fun updateWindowID(windowSessionId: String?) {
            saveWindowId(windowSessionId)
        }
    }

    /**
     * Receives page events from unifiedWebViewClient. The about:blank page loaded by showBlankPage
     * is filtered out, so clearing the view does not reach the presenter's page callbacks.
     */
    private val webViewStateChangedListener = object : UnifiedWebViewClient.StateChangedListener {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (!url.isNullOrEmpty() && url != ABOUT_BLANK_URL) {
                presenter.onPageStarted(url)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // For integrations that load the game URL directly rather than through the wrapper
            // page (see loadGame), the client's post message listener is attached again after
            // every finished page.
            if (gameInfo.integrationType?.isWrapperAllowed == false) {
                unifiedWebViewClient.addJsPostMessageInterfaceListener(webView)
            }

            if (!url.isNullOrEmpty() && url != ABOUT_BLANK_URL) {
                presenter.onPageFinished(url)
            }
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            presenter.onWebViewError()
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) = Unit

        override fun onPageTimeout() {
            presenter.onPageTimeout()
        }

        // Returning true stops the WebView from navigating. If the presenter claims the URL, the
        // result is true. If it does not, and the game is ready under REDIRECT integration, the
        // URL opens through the lobby's external page and the result is true. Otherwise the result
        // is false and the WebView loads it. An empty URL or about:blank always gives false
        // without asking the presenter.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val isValidUrl = !url.isNullOrEmpty() && url != ABOUT_BLANK_URL
            val allowIntercept = isValidUrl && presenter.shouldOverrideUrlLoading(url)
            if (!allowIntercept) {
                if (isValidUrl && isGameReady && gameInfo.integrationType == GameInfo.IntegrationType.REDIRECT) {
                    lobby.openUrl(
                        requireActivity(),
                        ExternalPageParams(url, "")
                    )
                    return true
                }
                return false
            }
            return true
        }

        override fun onInterceptRequest() {
        }

    }

    /**
     * Hides the loading screen before the message manager handles the error.
     */
    override fun onErrorReceived(gameError: GameError) {
        setLoadingVisible(false)
        messageManager.onGameError(gameError)
    }

    /**
     * Requires the hosting activity to implement GameWrapper. Any other activity causes a
     * ClassCastException here.
     */
    override val gameWrapper: GameWrapper
        get() = requireActivity() as GameWrapper

    /**
     * The order matters: lobby, gameInfo and engineType must be set before
     * initUnifiedWebViewClient, and the client must exist before the WebView, model and presenter.
     * messageManager must exist before initSubscribers. A missing GAME_INFO argument fails
     * requireNotNull with IllegalArgumentException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lobby = gameWrapper.lobby
        gameInfo = requireNotNull(arguments?.getParcelable<LobbyGameInfo>(GAME_INFO))
        gameId = gameInfo.id
        engineType = gameInfo.engineType
        // Bundle.getBoolean returns false for an absent key, so this requireNotNull fails only
        // when arguments itself is null.
        isRealMode = requireNotNull(arguments?.getBoolean(REAL_MODE))
        brandName = arguments?.getString(BRAND_NAME)

        initUnifiedWebViewClient()

        unifiedWebViewClient.setIgnoreSslErrors(lobby.isSslIgnoreEnabled)
        toasterMessageManager = lobby.toasterMessageManager
        popupMessageManager = lobby.popupMessageManager

        if (lobby.isHtmlGamePageTimeoutDisabled) {
            unifiedWebViewClient.disableTimeout()
        }

        unifiedWebViewClient.setWebViewStateListener(webViewStateChangedListener)

        // This is the first access to the lazy webView, so the WebView is created here.
        initWebView(webView, unifiedWebViewClient)

        htmlGameModel = HtmlGameModel(unifiedWebViewClient, lobby, gameInfo, isRealMode)
        presenter = HtmlGamePresenter(
            htmlGameModel,
            this,
            activity as GameContract.Navigator,
            lobby,
            lifecycleScope,
            requireActivity()
        )
        // Wraps this game's busy manager. getGameContext returns it, and the regulation bar and
        // reality check share it.
        htmlGameContext = HtmlGameContext(
            requireActivity(),
            gameWrapper.busyManager.forGame(gameId)
        ).also { it.gameCode = gameId }

        // Passing webView::loadUrl lets the message manager navigate the page without holding the
        // fragment's WebView field.
        messageManager =
            MessageManager(this, gameWrapper, gameInfo.integrationType, gameInfo.id, webView::loadUrl)

        initSubscribers()
    }

    /**
     * flowOn applies to the upstream map, so parsing runs on the IO dispatcher while onPostMessage
     * runs in lifecycleScope. catch sits below both, so one exception from either step is logged
     * and ends the collection for good.
     */
    private fun initSubscribers() {
        postCommunicationJob = unifiedWebViewClient.postMessageFlow
            .map { message -> messageManager.parsePostMessage(message) }
            .flowOn(Dispatchers.IO)
            .onEach { messageManager.onPostMessage(it) }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Needs lobby and engineType already set. Subclasses can override this to install a different
     * client before onCreate wires it up.
     */
    open fun initUnifiedWebViewClient() {
        unifiedWebViewClient = UnifiedWebViewClient(lobby.getGameHtcmdUrlAdapter(engineType), lobby.isJsInterfaceEnabled())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_html_game, container, false)
    }

    /**
     * Every view lookup below depends on fragment_html_game providing the container ids used here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.onViewCreated(requireContext())

        if (lobby.leaderboardHelper.leaderBoardHtml5Enabled) {
            lobby.addLeaderBoardFragment(childFragmentManager, R.id.leader_board_container)
        }

        loadingScreenView = createLoadingScreenView(view.findViewById(R.id.loading_screen_container))

        val helpSearchContainer = view.findViewById<ViewGroup>(R.id.help_search_container)
        gameHelpSearchField = lobby.getHelpSearchField(requireContext())
        // The lobby's help search field must also be a View to be added here. It also serves as
        // the WebView's find listener below.
        helpSearchContainer.addView(gameHelpSearchField as View)

        gameHelpSearchField.setHelpSearchEventListener(
            object : HelpSearchEventListener {
                override fun findText(text: String) {
                    webView.findAllAsync(text)
                }

                override fun clearMatches() {
                    webView.clearMatches()
                }

                override fun findPrevious() {
                    webView.findNext(false)
                }

                override fun findNext() {
                    webView.findNext(true)
                }
            })

        webView.setFindListener(gameHelpSearchField)

        keyboardVisibilityHandler.registerEventListener(requireActivity(),
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (!isOpen) {
                        gameHelpSearchField.hide()
                    }
                }
            })

        // Setting the pivot to the top-left corner makes the 2x scale in resizeWebView grow the
        // container right and down from that corner, not from its centre.
        webViewContainer = view.findViewById(R.id.web_view_container)
        webViewContainer.addView(webView)
        webViewContainer.pivotX = 0.0f
        webViewContainer.pivotY = 0.0f

        windowSessionManager = lobby.windowSessionManager
        // Waiting messages stay disabled until onGameReady enables them. The cast that follows
        // requires the toaster manager to implement AutoplayStateInterface, and every true it
        // emits sends a shutdown autoplay message to the game.
        waitingMessagesManager = lobby.waitingMessagesManager

        (toasterMessageManager as AutoplayStateInterface).stopAutoplay
            .flowOn(Dispatchers.IO)
            .onEach { shouldStop -> if (shouldStop) messageManager.sendShutdownAutoplay() }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope)

        // Collected from here until the lifecycle scope ends. Each busy event updates the atomic
        // flag and the menu. When the game becomes idle, pending toaster and popup messages are
        // processed.
        gameWrapper.busyManager.forGame(gameId).busyFlow
            .onEach { busyEvent ->
                val isBusy = busyEvent.isBusy
                isGameBusy.set(isBusy)
                updateBusyStateMenu(isBusy)
                showPendingMessages(isBusy)
            }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope)

        //init regulation clock widget
        regulationClockWrapper = GameRegulationBarWrapper(
            view.findViewById(R.id.regulations_container_html),
            lobby,
            gameWrapper,
            gameInfo,
            htmlGameContext,
            lobby.getRegulationConfig()
        )

        // Requires the presenter to be initialized and messageManager to exist, which onCreate
        // guarantees.
        if (presenter.isRealityCheckEnabled && gameInfo.integrationType?.isRealityCheckAllowed == true) {
            realityCheck = RealityCheckHtml(htmlGameContext, messageManager)
        }

        // The native splash is shown only when the integration allows it. Otherwise it is
        // force-hidden, which also shows the regulation clock.
        if (gameInfo.integrationType?.isNativeLoadingScreenAllowed == true) {
            showGameSplashScreen()
        } else {
            hideGameSplashScreen(true)
        }

        waitingMessagesManager.setDisabled(true)
        addMenuButton(view.findViewById(R.id.base_container))
    }

    /**
     * The lobby's loading screen must be a View to be added to the container. It starts
     * indeterminate until setLoadingViewProgress is called.
     */
    private fun createLoadingScreenView(loadingScreenContainer: ViewGroup): IGameLoadingScreenView {
        val loadingScreenView =
            lobby.createGameLoadingScreen(requireActivity(), loadingScreenContainer, gameId)
        loadingScreenContainer.addView(loadingScreenView as View)
        loadingScreenView.setIndeterminate(true)
        return loadingScreenView
    }

    /**
     * Sets up JavaScript, DOM storage, the client and the chrome client. Multiple-window support
     * makes WebView call onCreateWindow for page requests to open a new window.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(webView: WebView, webViewClient: WebViewClient) {
        webView.setBackgroundColor(Color.BLACK)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = false
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.webViewClient = webViewClient
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // No new WebView is created. The link URL under the last hit test goes to
                // openUrlWithMappingCheck, and the result is true only when such a URL exists.
                return view.hitTestResult.extra?.also { url ->
                    openUrlWithMappingCheck(ExternalPageParams(url, " ", checkMapping = false))
                } != null
            }

            override fun onConsoleMessage(
                message: String?,
                lineNumber: Int,
                sourceID: String?
            ) {
                Logger.d("JS Console: $message -- from line $lineNumber of $sourceID")
            }

            // Forwards to the three-argument overload for logging and returns true, so WebView
            // treats each message as handled.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.also {
                    onConsoleMessage(
                        message = it.message(),
                        lineNumber = it.lineNumber(),
                        sourceID = it.sourceId()
                    )
                }

                return true
            }
        }
        webView.addJavascriptInterface(
            HtmlGameWindowSessionIdInterface(),
            SESSION_ID_INTERFACE
        )

        // Compatibility mode lets the page load some insecure subresources, and third-party
        // cookies are accepted for this WebView only.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * Runs on every start, after onViewCreated. Each collector is added to startedJobs so onStop
     * can cancel it.
     */
    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()

        Logger.d(
            "onStart HtmlGameFragment: integrationType: ${gameInfo.integrationType?.name} " +
                    ", gameTechnology ${gameInfo.gameTechnology} ${GameInfo.GameTechnology.fromString(gameInfo.gameTechnology)}"
        )

        // Back closes the help search field first when it can be hidden. Only otherwise does the
        // presenter handle the back press.
        addOnBackPressedCallback {
            val canHide = gameHelpSearchField.canHide
            if (canHide) {
                gameHelpSearchField.hide()
            } else {
                presenter.onBackButtonClicked()
            }
        }

        lobby.userStateFlow
            .flowOn(Dispatchers.IO)
            .onEach { presenter.onUserStateChanged(it) }
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope).also(startedJobs::add)

        presenter.initHasGameAdvisor()

        // Every balance emitted by the lobby is pushed to the game through the message manager.
        lobby.totalBalanceFlow
            .flowOn(Dispatchers.IO)
            .flowOn(Dispatchers.IO)
            .onEach(messageManager::setBalance)
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope).also(startedJobs::add)

        // distinctUntilChanged acts on the merged stream, so equal values in a row from different
        // sources collapse. For example, true from the popup manager followed by true from the
        // waiting manager causes one onAnyMessageOnScreen(true) call.
        merge(
            popupMessageManager.isAnyMessageOnScreenFlow,
            waitingMessagesManager.isAnyMessageOnScreenFlow,
            windowSessionManager.isAnyMessageOnScreenFlow
        )
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .flowOn(Dispatchers.IO)
            .onEach(messageManager::onAnyMessageOnScreen)
            .onCompletion { }
            .catch { Logger.e(it) }
            .launchIn(lifecycleScope).also(startedJobs::add)

        regulationClockWrapper.onActivityStart()
    }

    /**
     * Only the onStart collectors stop here. The post message, busy and autoplay collectors keep
     * running until the fragment's lifecycle scope ends.
     */
    override fun onStop() {
        super.onStop()
        startedJobs.forEach { it.cancel() }
        startedJobs.clear()
        regulationClockWrapper.stopUpdateTime()
    }

    /**
     * The WebView is removed from its container before destroy. After this the lazy webView holds
     * a destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        webViewContainer.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
        regulationClockWrapper.onActivityDestroy()
        unifiedWebViewClient.removeWebViewStateListener()
    }

    override fun logout() {
        // outlives this screen, which the logout command closes at once
        uiScopeNonCancelable.launch {
            lobby.logout()
        }
    }

    /**
     * Reports the game closed and resets this game's UI, round and autoplay busy states to false.
     */
    override fun onAfterFinished() {
        lobby.onGameClosed(gameInfo.id)
        gameWrapper.busyManager.forGame(gameInfo.id).notifyUiState(false)
        gameWrapper.busyManager.forGame(gameInfo.id).notifyRoundState(false)
        gameWrapper.busyManager.forGame(gameInfo.id).notifyAutoplayState(false)
    }

    /**
     * Resumes the reality check, message manager, client, loading screen, WebView and presenter.
     * The window session manager resumes only while the game is not busy. A pending close request
     * from the lobby is handled last.
     */
    override fun onResume() {
        super.onResume()
        realityCheck?.activate()
        messageManager.onResume()
        unifiedWebViewClient.onResume()
        loadingScreenView.onResume()
        webView.onResume()
        presenter.onResume()

        if (allowMessageProcessingWSM(false)) {
            windowSessionManager.onResume(requireActivity())
        }

        if (isGameReady) {
            lobby.statistics.onScreenOpened("game")
        }
        checkIfNeedCloseGame()
    }

    override fun setQuickSwitchEnabled(isEnabled: Boolean) = Unit

    /**
     * The presenter's server is stopped only when the activity itself is finishing. The reality
     * check gets the same finishing flag.
     */
    override fun onPause() {
        super.onPause()
        if (requireActivity().isFinishing) {
            presenter.stopServer()
        }
        realityCheck?.deactivate(requireActivity().isFinishing)
        messageManager.onPause()
        presenter.onPause()
        unifiedWebViewClient.onPause()
        loadingScreenView.onPause()
        webView.onPause()
        windowSessionManager.onPause(requireActivity())
        AndroidUtils.hideKeyboard(view)
    }

    /**
     * Progress is always reset to 0, but the screen is shown only for integrations that allow a
     * native loading screen.
     */
    override fun showGameSplashScreen() {
        loadingScreenView.apply {
            if (gameInfo.integrationType?.isNativeLoadingScreenAllowed == true) {
                show()
            }
            setProgress(0)
        }
    }

    /**
     * Without forceHide, only redirect mode hides the screen. Hiding it also shows the regulation
     * clock for the current mode.
     */
    override fun hideGameSplashScreen(forceHide: Boolean) {
        if (presenter.isRedirectMode || forceHide) {
            loadingScreenView.hide()
            regulationClockWrapper.showClockWidget(isRealMode)
        }
    }

    /**
     * Kotlin evaluates && before ||, so progress is indeterminate in redirect mode or when UCIP
     * and GPAS are both true. For example, redirect false, UCIP true and GPAS false gives a
     * determinate bar. For GPAS games the loading view is hidden right after the progress is set.
     */
    override fun setLoadingViewProgress(progress: Int) {
        loadingScreenView.apply {
            setIndeterminate(
                presenter.isRedirectMode || (presenter.isUcipMode) && presenter.isGpasGame
            )
            setProgress(progress)
        }
        if (presenter.isGpasGame) {
            setLoadingVisible(false)
        }
    }

    override fun setLoadingVisible(value: Boolean) {
        loadingScreenView.setVisible(value)
    }

    override fun isLoadingVisible(): Boolean {
        return loadingScreenView.isVisible()
    }

    override val isRedirectMode: Boolean
        get() = presenter.isRedirectMode

    override fun onMenuItemClick(action: Action, name: String?) {
        presenter.onMenuItemClick(action, gameInfo, name)
    }

    override fun openGameHistory(gameCode: String) {
        context?.let {
            lobby.openGameHistory(it, gameCode)
        }
    }

    /**
     * The menu buttons are shown only in full screen, and sound is turned on only in full screen
     * with lobby sound enabled. The loading screen scales to 1 or 0.25. If it is visible, the web
     * view is only resized. Otherwise the WebView is hidden behind the multi-game loading screen
     * for 1500 ms.
     */
    override fun onResize(isFullScreen: Boolean) {
        Logger.d("LH onResize isFullScreen $isFullScreen ")

        webView.executeJs(
            if (isFullScreen) {
                SHOW_MENU_BUTTONS_JS
            } else {
                HIDE_MENU_BUTTONS_JS
            }
        )

        webView.executeJs(
            when {
                isFullScreen && lobby.isSoundEnabled -> {
                    ENABLE_SOUND_JS
                }
                else -> {
                    DISABLE_SOUND_JS
                }
            }
        )

        messageManager.sender.onResize(isFullScreen)

        loadingScreenView.setScaleFactor(if (isFullScreen) 1f else 0.25f)

        if (loadingScreenView.isVisible()) {
            resizeWebView(isFullScreen)
            return
        }

        webView.visibility = View.INVISIBLE
        loadingScreenView.setProgressVisibility(false)
        showMultiGameLoadingScreen()
        webViewContainer.postDelayed({
            hideMultiGameLoadingScreen()
            webView.visibility = View.VISIBLE
        }, 1500)

        // isFullScreen is passed as withScale, so full screen uses the half-size container scaled
        // by two.
        resizeWebView(isFullScreen)
    }

    /**
     * True whenever either axis differs from 1. onConfigurationChanged uses it to keep the current
     * mode.
     */
    fun isWebViewScaled() = webViewContainer.scaleX != 1.0f || webViewContainer.scaleY != 1.0f

    /**
     * With scale, a 1080x1920 display gives a 540x960 container. Scaled by 2 from the top-left
     * pivot, it covers the full 1080x1920, while the page lays out at half the pixel size. Without
     * scale, the container fills its parent at scale 1.
     */
    fun resizeWebView(withScale: Boolean) {
        if (withScale) {
            val metrics = DisplayMetrics()
            (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(metrics)
            webViewContainer.layoutParams.width = metrics.widthPixels / 2
            webViewContainer.layoutParams.height = metrics.heightPixels / 2
            webViewContainer.scaleX = 2.0f
            webViewContainer.scaleY = 2.0f
        } else {
            webViewContainer.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            webViewContainer.scaleX = 1.0f
            webViewContainer.scaleY = 1.0f
        }
    }

    /**
     * The history is cleared first, so back navigation cannot return to an earlier page. In
     * wrapper mode, the raw wrapper HTML is loaded with the decoded game URL as its base URL, so
     * relative references and the page origin resolve against it. The post message interface is
     * injected in both branches.
     */
    override fun loadGame(url: String) {
        val decodedUrl = getDecodeUrl(url)
        Logger.d("html game loadUrl $decodedUrl")
        webView.clearHistory()
        if (gameInfo.integrationType?.isWrapperAllowed == false) {
            webView.loadUrl(decodedUrl)
        } else {
            val html = IoUtils.readStream(resources.openRawResource(R.raw.wrapper_html))
            webView.loadDataWithBaseURL(decodedUrl, html, "text/html", "UTF-8", null)
        }
        unifiedWebViewClient.injectPostMessageInterface(webView)
    }

    /**
     * Uses the platform default charset. For example, "a%2Fb+c" becomes "a/b c", because a plus
     * sign decodes to a space.
     */
    open fun getDecodeUrl(url: String): String = URLDecoder.decode(url)

    /**
     * Both copies of the real mode and the clock are updated before presenter.loadGame, so the
     * reload runs with the new mode.
     */
    override fun reloadGame(isRealMode: Boolean) {
        sendReloadGameAnalytics(isRealMode)
        loadingScreenView.setIndeterminate(true)
        gameWrapper.updateRealMode(isRealMode)
        this.isRealMode = isRealMode
        htmlGameModel.isRealMode = isRealMode
        regulationClockWrapper.showClockWidget(isRealMode)
        presenter.loadGame()
    }

    /**
     * The launch start time is saved first. Then a mode-specific event and a generic start event
     * are each sent with the same launch placeholders.
     */
    fun sendReloadGameAnalytics(isRealMode: Boolean) {
        lobby.analytics.saveEventStartTime("game_launch_success", System.currentTimeMillis())
        listOf(
            Events.just(if (isRealMode) "game_start_play_for_real" else "game_start_play_for_fun"),
            Events.just("game_start"),
        ).forEach {
            lobby.sendReloadGameAnalytics(
                it.withCommonLaunchGamePlaceholders(
                    gameInfo.id,
                    gameInfo.gameType,
                    gameInfo.gameType,
                    "",
                    "",
                    "game",
                    "",
                    gameInfo.name,
                ),
                gameInfo
            )
        }
    }

    override fun playForReal() {
        presenter.playForReal()
    }

    /**
     * showCloseDialog takes priority. Otherwise an already opened game closes at once, and any
     * other game goes through the game adviser check.
     */
    override fun closeGame(showCloseDialog: Boolean) {
        when {
            showCloseDialog -> {
                lobby.commonDialogs.showGameExitDialog(
                    requireActivity(),
                    "GAME_EXIT_DIALOG"
                )
            }
            gameWrapper.isOpenedGame -> {
                closeGame()
            }
            else -> {
                showGameAdviser()
            }
        }
    }

    /**
     * The window session id is removed and post message collection is cancelled before the wrapper
     * closes, so no further page messages reach the message manager.
     */
    override fun forceCloseGame(goToHomePage: Boolean) {
        presenter.removeWindowSessionId(requireActivity(), gameId)
        postCommunicationJob.cancelSafely()
        gameWrapper.closeForceFromWrapper(goToHomePage)
    }

    override fun saveWindowId(windowSessionId: String?) {
        presenter.saveWindowSessionId(requireActivity(), gameId, windowSessionId)
    }

    /**
     * Dispatches by dialog request id, then by button type. Request ids and button types not
     * listed here are ignored.
     */
    override fun onAlertButtonClicked(
        requestId: Int,
        buttonType: Int,
        extras: Bundle?
    ) {
        when (requestId) {
            // error dialogs
            MessageManager.ERROR_REQUEST_ID -> {
                forceCloseGame()
            }

            // game exit dialog
            6 -> {
                if (buttonType == 107) {
                    showGameAdviser()
                }
            }

            // reality check dialog
            RealityCheckHtml.REQUEST_ID -> {
                // The extras must carry the button string id that matches the pressed button, or
                // the !! throws NullPointerException. When extras are null, the click is ignored.
                extras?.let { bundle ->
                    val dialogType = bundle.getString("dialogId")
                    when (buttonType) {
                        107 -> {
                            realityCheck?.realityCheckDialogButtonClicked(
                                dialogType,
                                bundle.getString("positiveButtonStringId")!!
                            )
                        }

                        // After the negative string id is passed to the reality check, the game is
                        // closed.
                        108 -> {
                            realityCheck?.realityCheckDialogButtonClicked(
                                dialogType,
                                bundle.getString("negativeButtonStringId")!!
                            )
                            closeGame()
                        }

                        else -> Unit
                    }
                }
            }

            // Button 102 closes the game. Button 103 marks it ready the same way onGameLoaded does
            // for an unlocked game.
            27 -> {
                when (buttonType) {
                    102 -> {
                        closeGame()
                    }

                    103 -> {
                        onGameReady()
                    }

                    else -> Unit
                }
            }

            61 -> {
                if (buttonType == 107) {
                    closeGame()
                }
            }
        }
    }

    /**
     * For request 6, the checkbox state is stored as the preference that suppresses the exit
     * dialog.
     */
    override fun onAlertCheckBoxStateChanged(requestId: Int, isChecked: Boolean) {
        when (requestId) {
            6 -> {
                lobby.gamePreferences.notShowExitDialogAgain = isChecked
            }

            else -> Unit
        }
    }

    override fun onAlertUrlClicked(requestId: Int, url: String) {
        openUrlWithMappingCheck(ExternalPageParams(url, checkMapping = false))
    }

    /**
     * The client first tries to handle the URL as an htcmd. Only when it does not is the presenter
     * asked to open it as an external page.
     */
    fun openUrlWithMappingCheck(params: ExternalPageParams) {
        if (!unifiedWebViewClient.onHtcmd(params.url)) {
            presenter.openUrl(params)
        }
    }

    override fun redirect(url: String) {
        webView.loadUrl(url)
    }

    override fun openDeposit() {
        lobby.openDepositPage(requireActivity(), true)
    }

    override fun openWithdrawal() {
        presenter.openUrl(
            ExternalPageParams(UrlType.WITHDRAW.id, I18N.get("LOBBY_MENU_WITHDRAW"))
        )
    }

    override fun openTransactions() {
        presenter.openUrl(
            ExternalPageParams(UrlType.TRANSACTIONS.id, I18N.get("GAMEUI_MENU_TRANSACTIONS"))
        )
    }

    override fun showLogin() {
        gameWrapper.showLogin()
    }

    override fun openPage(pageType: String, url: String?, ignoreNavigation: Boolean) {
        presenter.openPage(pageType, url, ignoreNavigation)
    }

    /**
     * Calls the client's cancelTimeout once the game sends its initialization request. The version
     * and feature list are not used here.
     */
    override fun onInitializationRequest(version: String, features: List<String>) {
        unifiedWebViewClient.cancelTimeout()
    }

    override fun onReconnected() {
        presenter.reload()
    }

    /**
     * Re-runs resizeWebView with the current scale state, so after a rotation the half-size
     * container is recomputed from the new display metrics.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        loadingScreenView.onConfigurationChangedPublic(newConfig)
        resizeWebView(isWebViewScaled())
    }

    /**
     * Also blocks multi-game switching until hideMultiGameLoadingScreen runs.
     */
    fun showMultiGameLoadingScreen() {
        loadingScreenView.show()
        isMultipleGamesSwitchingEnabled = false
    }

    fun hideMultiGameLoadingScreen() {
        loadingScreenView.hide(true)
        isMultipleGamesSwitchingEnabled = true
    }

    /**
     * Reached from onGameLoaded for unlocked games and from request 27. It reports the screen,
     * notifies the message manager, and emits true on gameLoaded before setting isGameReady. The
     * clock uses the user service's real mode. Waiting messages turn on only in real mode outside
     * redirect mode.
     */
    fun onGameReady() {
        lobby.statistics.onScreenOpened("game")
        messageManager.onGameReady()
        htmlGameContext.gameLoaded.onNext(true)
        isGameReady = true
        regulationClockWrapper.showClockWidget(lobby.userGameService.isRealMode)

        if (isRealMode && !presenter.isRedirectMode) {
            waitingMessagesManager.setDisabled(false)
            waitingMessagesManager.onRealModeLaunch()
        }
    }

    /**
     * Pending messages held during busy periods are processed only when the game goes idle,
     * toaster first and then popup.
     */
    fun showPendingMessages(isBusy: Boolean) {
        if (!isBusy) {
            toasterMessageManager.processPendingMessages()
            popupMessageManager.processPendingMessages()
        }
    }

    override fun onLoginFailed() {
        presenter.reload()
    }

    override fun onLoggedIn() {
        presenter.onLoggedIn()
    }

    override fun skipMessageWSM() = presenter.isRedirectMode

    override fun onReconnectionDialogClose() {
        forceCloseGame(true)
    }

    /**
     * A locked game shows the blocked dialog and is never marked ready, so isGameReady stays
     * false.
     */
    override fun onGameLoaded() {
        when {
            lobby.gameLockScreen.isGameLocked(gameId) -> {
                lobby.showBlockedGameDialog(requireFragmentManager())
            }
            else -> {
                onGameReady()
            }
        }
    }

    override fun onReload() {
        presenter.reload()
    }

    /**
     * The listener ignores about:blank, so this clears the page without triggering presenter page
     * events.
     */
    override fun showBlankPage() {
        webView.setBackgroundColor(Color.BLACK)
        webView.loadUrl(ABOUT_BLANK_URL)
    }

    /**
     * Uses ERROR_REQUEST_ID, so any button on this dialog leads to forceCloseGame in
     * onAlertButtonClicked.
     */
    override fun showError() {
        lobby.commonDialogs.builder()
            .message(I18N.get("LOBBY_HTML_GAME_ERROR_MESSAGE"))
            .requestId(MessageManager.ERROR_REQUEST_ID)
            .show(requireActivity())
    }

    /**
     * Shares ERROR_REQUEST_ID with showError, so dismissing it also force-closes the game.
     */
    override fun showNoInternetError() {
        lobby.commonDialogs.builder()
            .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
            .requestId(MessageManager.ERROR_REQUEST_ID)
            .show(requireActivity())
    }

    /**
     * Switches to the main dispatcher before cancelling post message collection.
     */
    override suspend fun finalize() {
        withContext(Dispatchers.Main) {
            postCommunicationJob.cancelSafely()
        }
    }

    /**
     * Does nothing when the intent has no "gameID" extra. Analytics parameters are attached only
     * when given.
     */
    fun startGameFromResultIntent(
        data: Intent,
        analyticsParams: Map<String, String>?
    ) {
        data.getStringExtra("gameID")?.let { gameId ->
            val params = LaunchGameParams(gameId)
            if (analyticsParams != null) {
                params.analyticsParams = analyticsParams
            }
            gameWrapper.launchGame(params)
        }
    }

    override fun switchGame(params: LaunchGameParams) {
        lobby.switchGame(requireActivity(), params)
    }

    override fun getGameContext(): IGameBusyInterface {
        return htmlGameContext
    }

    override fun showHelpSearch() {
        gameHelpSearchField.show()
    }

    /**
     * If the lobby reports the target game as installed, the current game is force-closed first.
     * The target then launches with the current real mode.
     */
    override fun switchToGame(gameId: String, params: Map<String, String>) {
        val launchGameParams = LaunchGameParams(
            gameId,
            isRealMode = isRealMode,
            analyticsParams = params,
        )
        if (lobby.isGameInstalled(gameId, launchGameParams)) {
            forceCloseGame()
        }
        activity?.let { lobby.launchGame(it, launchGameParams) }
    }

    /**
     * A close request goes to the game only when the message manager needs one and the fragment is
     * resumed. Otherwise the game is force-closed at once.
     */
    protected fun closeGame() {
        if (messageManager.isCloseRequestNeeded() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            messageManager.closeGameRequest()
        } else {
            forceCloseGame()
        }
    }

    /**
     * The adviser opens only when the presenter found one and the lobby allows it on exit.
     * Otherwise the game closes.
     */
    private fun showGameAdviser() {
        if (presenter.hasGameAdviser && lobby.shouldShowGameAdvisorOnExit()) {
            gameWrapper.openGameAdvisor(gameId, true)
        } else {
            closeGame()
        }
    }

    override fun onCloseGameCommand(goToHomePage: Boolean) {
        forceCloseGame(goToHomePage)
    }

    /**
     * A cancelled result closes the game only when closeGame is true. An OK result launches the
     * game chosen in the adviser, tagged with adviser analytics. Any other result code does
     * nothing.
     */
    override fun onGameAdvisorResult(resultCode: Int, data: Intent, closeGame: Boolean) {
        if (resultCode == Activity.RESULT_CANCELED && closeGame) {
            closeGame()
        } else if (resultCode == Activity.RESULT_OK) {
            val analyticsParams = hashMapOf(
                "{source}" to "Game Advisor",
                "{game_source}" to "game_adviser"
            )
            startGameFromResultIntent(data, analyticsParams)
        }
    }

    /**
     * The lobby's flag is reset before closing, so a later onResume does not close again.
     */
    private fun checkIfNeedCloseGame() {
        if (lobby.needCloseGame) {
            lobby.updateNeedCloseGame(false)
            onCloseGameCommand(false)
        }
    }

    /**
     * Each JavaScript snippet is wrapped in try/catch, so missing page elements or events raise no
     * error in the page.
     */
    companion object {
        const val ABOUT_BLANK_URL = "about:blank"

        const val SESSION_ID_INTERFACE = "androidJsInterface"

        /**
         * The show snippet sets display back to an empty string, which restores each element's
         * stylesheet value.
         */
        const val HIDE_MENU_BUTTONS_JS =
            "try {document.getElementById('quickMenuButton').style.display = 'none';document.getElementById('mainMenuButton').style.display = 'none';document.getElementsByClassName('btnQuickMenuContainer')[0].style.display = 'none';} catch (err) {}"
        const val SHOW_MENU_BUTTONS_JS =
            "try {document.getElementById('quickMenuButton').style.display = '';document.getElementById('mainMenuButton').style.display = '';document.getElementsByClassName('btnQuickMenuContainer')[0].style.display = '';} catch (err) {}"
        const val DISABLE_SOUND_JS =
            "try {window.dispatchEvent(new Event('nativeSoundOff'));} catch (err) {}"
        const val ENABLE_SOUND_JS =
            "try {window.dispatchEvent(new Event('nativeSoundOn'));} catch (err) {}"

        /**
         * Argument keys read back in onCreate.
         */
        const val GAME_INFO = "GAME_INFO"
        const val REAL_MODE = "REAL_MODE"
        const val BRAND_NAME = "BRAND_NAME"

        /**
         * gameInfo may be null here, but onCreate then fails its requireNotNull. brandName is
         * optional.
         */
        fun newInstance(
            gameInfo: LobbyGameInfo?,
            isRealMode: Boolean,
            brandName: String?
        ): HtmlGameFragment {
            val fragment = HtmlGameFragment()
            val args = Bundle()
            args.putParcelable(GAME_INFO, gameInfo)
            args.putBoolean(REAL_MODE, isRealMode)
            args.putString(BRAND_NAME, brandName)
            fragment.arguments = args
            return fragment
        }
    }
}
