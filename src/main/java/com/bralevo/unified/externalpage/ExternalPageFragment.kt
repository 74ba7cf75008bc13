/*
 * Shows one web page in a WebView, with an optional back/forward panel, a loading view, a clock
 * bar, file upload and handling of messages sent from the page's scripts. The nested Builder
 * writes its options into the fragment's argument Bundle. createPresenter reads them back, builds
 * and configures the WebView and its UnifiedWebViewClient, and wires an ExternalPageModel and
 * ExternalPagePresenter. onViewCreated attaches the WebView, installs the chrome client and
 * applies the configured styles. Page events travel from the client's listener to the presenter,
 * which drives the screen through view methods such as loadUrl, showProgressView and
 * showRetryDialog.
 */
package com.bralevo.unified.externalpage

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.appbar.AppBarLayout
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.regulation.GameRegulationBarView
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.accessibility.FullAccessibilityFragment
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.ext.addOnBackPressedCallback
import com.bralevo.unified.commons.fa.FAHelper
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.NavigableHeaderFragment
import com.bralevo.unified.login.BaseLoginFragment
import com.bralevo.unified.login.LoginViewModel
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.LoadingView
import com.bralevo.utils.IoUtils

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Serves as the contract's view, the alert button listener and the click listener for both
 * navigation buttons. The private fields mirror the argument Bundle and are filled in
 * createPresenter.
 */
class ExternalPageFragment : NavigableHeaderFragment<ExternalPageContract.Presenter, ExternalPageContract.Navigator>(),
    ExternalPageContract.View, AlertButtonListener, View.OnClickListener, FullAccessibilityFragment {

    companion object {
        const val TAG = "ExternalPageFragment"

        /**
         * Content keys looked up in the "webview_navbar:external_page" style inside onViewCreated.
         */
        const val FORWARD_NAVIGATION_BUTTON = "button:forward_navigation_button"
        const val BACK_NAVIGATION_BUTTON = "button:back_navigation_button"
        const val WEB_VIEW = "view:webview"
        const val LOADING = "view:loading"
        const val NAVIGATION_PANEL = "view:navigation_panel"
        /**
         * Argument keys shared by Builder.setupArgs, which writes them, and createPresenter, which
         * reads them. Renaming one side alone breaks the pairing.
         */
        const val URL = "url"
        const val URL_ID = "urlId"
        const val WITH_POST_MESSAGE_WRAPPER = "WITH_POST_MESSAGE_WRAPPER"
        const val PAGE_NAME = "page_name"
        const val TITLE = "title"
        const val QUERY = "query"
        const val PARAMETERS = "parameters"
        const val ZOOM_SUPPORTED = "zoomSupported"
        const val STAY_ON_PAGE_AFTER_LOGIN = "stayOnPageAfterLogin"
        const val WITH_NAVIGATION = "with_navigation"
        const val HIDE_SEARCH = "hide_search"
        const val HIDDEN_TIME_STATUS_BAR = "hidden_time_status_bar"
        const val CURRENT_GAME = "currentGame"
        const val FRAGMENT_SCOPE = "fragmentScope"
        /**
         * Holds the WebView's saved Bundle in the instance state, and loadUrl restores it once.
         */
        const val WEB_VIEW_STATE = "webViewState"
        const val RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED = "reloadPageOnResumeAfterUserStateChanged"
        const val RETRY_DIALOG = "retryDialog"
        const val RETAIN_INSTANCE = "retainInstanceFlag"
        const val ACTION = "action"

        /**
         * First field of a deposit message shaped "action:amount:currency", matched by onDeposit
         * ignoring case.
         */
        const val ACTION_FIRST_DEPOSIT = "madeFirstDeposit"
        const val ACTION_DEPOSIT = "madeDeposit"
        const val ACTION_FB_LOGIN_STATUS = "checkFbLoginStatus"

        /**
         * Request code passed to startActivityForResult in showFileChooser and checked again in
         * onActivityResult.
         */
        const val FILECHOOSER_RESULTCODE = 1
        /**
         * Request id of the retry dialog. The three button ids after it are the ones
         * onAlertButtonClicked maps to the presenter's close, retry and ok callbacks.
         */
        const val ALERT_ID_RETRY = 1000
        const val ALERT_BUTTON_ID_CLOSE = 1
        const val ALERT_BUTTON_ID_RETRY = 2
        const val ALERT_BUTTON_ID_OK = 3
        const val OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER = "openNewWindowUrlsInExternalBrowser"

        /**Additional JS functions for callback */
        const val SEND_POST_MESSAGE = "window.nw.sendToCP(%s);"
        /**
         * Instance-state keys that let onViewCreated restore the loading view and nav panel
         * visibility after recreation.
         */
        const val LOADING_VIEW_VISIBLE = "LoadingViewVisible"
        const val NAV_BAR_VISIBLE = "NavBarVisible"

        const val URL_PATTERN = "^([a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+.*)$"
        const val ABOUT_BLANK = "about:blank"
        /**
         * Header flags: it scrolls away with the content, reappears on any downward scroll and
         * snaps fully in or out.
         */
        const val HEADER_LAYOUT_SCROLL_FLAGS =
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP

        /**
         * Always sets the title and turns on navigation. withBack picks back mode or menu mode,
         * and pageName defaults to the url. Because withUrl sends a string that isn't a valid URL
         * to withUrlId, a plain id passed as url also works.
         */
        fun forUrl(
            title: String,
            url: String,
            noDeposit: Boolean = false,
            noSearch: Boolean = true,
            withBack: Boolean = true,
            scope: FragmentScope? = null,
            pageName: String = url
        ): ExternalPageFragment {
            return Builder().apply {
                this.title = title
                this.withNavigation()
                this.withUrl(url).withPageName(pageName)
                this.noDepositButton(noDeposit)
                scope?.let { this.withScope(it) }

                if (withBack) {
                    this.withBack()
                } else {
                    this@apply.withMenu()
                }

                if (noSearch) {
                    this.noSearch()
                }

            }.build()
        }

        /**
         * Always opens in back mode with navigation on. pageName defaults to urlId, which the
         * screen statistics use.
         */
        fun forUrlId(
            title: String?,
            urlId: String,
            noDeposit: Boolean,
            noSearch: Boolean = true,
            scope: FragmentScope? = null,
            pageName: String = urlId
        ) =
            Builder().apply {
                this.title = title
                this.urlId = urlId

                this.withPageName(pageName)
                this.withNavigation()
                this.withBack()

                this.noDepositButton(noDeposit)

                scope?.let { this.withScope(it) }

                if (noSearch) {
                    this.noSearch()
                }
            }.build()

        /**
         * A params.url that URLUtil rejects, such as a bare id, becomes the urlId. A valid one
         * becomes the url.
         */
        fun forParams(params: ExternalPageParams): ExternalPageFragment {
            val builder = Builder()

            if (!URLUtil.isValidUrl(params.url))
                builder.withUrlId(params.url)
            else
                builder.withUrl(params.url)

            if (params.hideHeader) builder.noHeader()
            if (params.hideSubHeader) builder.noSubHeader()

            builder.withPageName(params.statisticsPageName)
            builder.hiddenTimeStatusBar(params.hideTimeStatusBar)
            builder.withTitle(params.title)
            builder.withNavigation()
            // isUsePostMessageWrapper is compared with true, so a null value leaves the wrapper
            // off.
            builder.withBack().noSearch().withPostMessageWrapper(params.isUsePostMessageWrapper == true)

            return builder.build()
        }

        /**
         * Use to open sample URL and test javascript and other stuff
         */
        fun forSampleUrl(title: String?, url: String?, hiddenTimeStatusBar: Boolean, isUsePostMessageWrapper: Boolean) =
            Builder().apply {
                withTitle(title)
                withUrl(url)
                hideSearch()
                hiddenTimeStatusBar(hiddenTimeStatusBar)
                withBack()
                noSubHeader()
                noSearch()
                withPostMessageWrapper(isUsePostMessageWrapper)
            }.build()

        /**
         * Both branches call withBack. noNavigation only decides whether withNavigation is also
         * set.
         */
        fun builder(noNavigation: Boolean = false) = Builder().apply {
            if (noNavigation) {
                withBack()
            } else {
                withNavigation()
                withBack()
            }
        }

        fun builderWithBack() = Builder().withNavigation().withBack()

        fun builderWithMenu() = Builder().withNavigation().withMenu()
    }

    /**
     * Gathers options in public fields. setupArgs serializes them into the fragment arguments, and
     * build may hide the deposit button before the base builder creates the fragment.
     */
    open class Builder : HeaderFragment.Builder<ExternalPageFragment>() {
        // The header's settings keep this builder's type, so its own settings can follow them.
        override fun withBack(): Builder = apply { super.withBack() }
        override fun withMenu(): Builder = apply { super.withMenu() }
        override fun noSearch(): Builder = apply { super.noSearch() }
        override fun noHeader(): Builder = apply { super.noHeader() }
        override fun noSubHeader(): Builder = apply { super.noSubHeader() }
        override fun noLoginButton(): Builder = apply { super.noLoginButton() }
        override fun noDepositButton(noDeposit: Boolean): Builder = apply { super.noDepositButton(noDeposit) }
        var zoomSupported: Boolean = false
        var gameInfo: GameInfo? = null
        var query: Bundle? = null
        var parameters: Bundle? = null
        var title: String? = null
        var statisticsPageName: String? = null
        var withNavigation: Boolean = false
        var hideSearch: Boolean = false
        var url: String? = null
        /**
         * NOT_SPECIFIED is the default when no scope is given. It is stored by ordinal.
         */
        var scope: FragmentScope = FragmentScope.NOT_SPECIFIED
        var urlId: String? = null
        var reloadPageOnResumeAfterUserStateChanged: Boolean = false
        var action: ActionType? = null
        var openNewWindowUrlInExternalBrowser = false
        var hiddenTimeStatusBar = false
        /**
         * Defaults to retaining the instance. createPresenter copies it into the fragment's
         * retainInstance.
         */
        var retainInstance = true
        var withPostMessageWrapper: Boolean = false

        fun hiddenTimeStatusBar(hiddenTimeStatusBar: Boolean): Builder {
            this.hiddenTimeStatusBar = hiddenTimeStatusBar
            return this
        }


        fun withScope(scope: FragmentScope): Builder {
            this.scope = scope
            return this
        }

        /**
         * The enums are stored as ordinals, so reordering FragmentScope or ActionType changes what
         * already-saved arguments decode to. action is written only when non-null, and
         * createPresenter then falls back to ActionType.None.
         */
        override fun setupArgs(args: Bundle) {
            super.setupArgs(args)
            args.putString(URL, url)
            args.putString(URL_ID, urlId)
            args.putBoolean(WITH_POST_MESSAGE_WRAPPER, withPostMessageWrapper)
            args.putString(TITLE, title)
            args.putString(PAGE_NAME, statisticsPageName)
            args.putBoolean(WITH_NAVIGATION, withNavigation)
            args.putBoolean(HIDE_SEARCH, hideSearch)
            args.putParcelable(CURRENT_GAME, gameInfo)
            args.putBundle(QUERY, query)
            args.putBundle(PARAMETERS, parameters)
            args.putBoolean(ZOOM_SUPPORTED, zoomSupported)
            args.putInt(FRAGMENT_SCOPE, scope.ordinal)
            args.putBoolean(HIDDEN_TIME_STATUS_BAR, hiddenTimeStatusBar)
            args.putBoolean(RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED, reloadPageOnResumeAfterUserStateChanged)
            args.putBoolean(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER, openNewWindowUrlInExternalBrowser)
            args.putBoolean(RETAIN_INSTANCE, retainInstance)
            action?.let { args.putInt(ACTION, it.ordinal) }
        }

        /**
         * An urlId equal to UrlType.DEPOSIT.id, ignoring case, removes the deposit button from the
         * header before the fragment is built.
         */
        override fun build(): ExternalPageFragment {
            // some special logic for deposit
            urlId?.let {
                if (it.equals(UrlType.DEPOSIT.id, true)) {
                    noDepositButton()
                }
            }
            return super.build()
        }

        /**
         * A null url is kept as is. Any other string that URLUtil.isValidUrl rejects (for example
         * "promotions", which has no scheme) is stored as urlId instead, and url stays unchanged.
         */
        fun withUrl(url: String?): Builder {
            return if (URLUtil.isValidUrl(url) || url == null) {
                this.url = url
                this
            } else {
                withUrlId(url)
            }
        }

        fun withUrlId(urlId: String?): Builder {
            this.urlId = urlId
            return this
        }

        fun withQuery(query: Bundle?): Builder {
            this.query = query
            return this
        }

        fun withParameters(parameters: Bundle?): Builder {
            this.parameters = parameters
            return this
        }


        fun withPageName(pageName: String): Builder {
            this.statisticsPageName = pageName
            return this
        }

        fun withTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun withNavigation(): Builder {
            withNavigation = true
            return this
        }

        fun hideSearch(): Builder {
            hideSearch = true
            return this
        }

        fun withGameInfo(gameInfo: GameInfo?): Builder {
            this.gameInfo = gameInfo
            return this
        }

        fun withZoom(): Builder {
            this.zoomSupported = true
            return this
        }

        /**
         * Uses apply so the call returns this Builder and chaining works.
         */
        fun withPostMessageWrapper(withPostMessageWrapper: Boolean) = apply {
            this.withPostMessageWrapper = withPostMessageWrapper
        }

        fun reloadPageOnResumeAfterUserStateChanged(reload: Boolean): Builder {
            this.reloadPageOnResumeAfterUserStateChanged = reload
            return this
        }

        fun withAction(action: ActionType?): Builder {
            this.action = action
            return this
        }

        fun openNewWindowUrlInExternalBrowser(open: Boolean): Builder {
            this.openNewWindowUrlInExternalBrowser = open
            return this
        }

        fun withoutRetainInstance(): Builder {
            this.retainInstance = false
            return this
        }

        override fun createFragment(): ExternalPageFragment {
            return ExternalPageFragment()
        }
    }

    /**
     * Content Uri handed to the camera intent as its output. onActivityResult returns it when the
     * result Intent carries no data.
     */
    private var capturedImageURI: Uri? = null
    /**
     * Page callback held from onShowFileChooser until onActivityResult answers it.
     */
    private var fileChooserPathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set by stopLoading and cleared when the next page starts. While set, onPageFinished does not
     * reach the presenter.
     */
    private var stopped = false

    private var withNavigation = false
    private var hideSearch: Boolean = false
    private var hiddenTimeStatusBar: Boolean = false
    private var title: String? = null
    private var url: String? = null
    private var urlId: String? = null
    private var pageName: String? = null
    private var query: Bundle? = null
    private var parameters: Bundle? = null
    /**
     * Restored WebView state from a saved Bundle. loadUrl consumes it on its first call and nulls
     * it.
     */
    private var webViewSavedState: Bundle? = null
    private var isWithPostMessageWrapper: Boolean = false

    private lateinit var webView: WebView
    private var loadingView: LoadingView? = null
    private lateinit var webViewContainer: ViewGroup
    private lateinit var popupWebViewContainer: ViewGroup
    private lateinit var loginPopupsManager: LoginPopupsManager
    private var navPanel: View? = null
    private lateinit var webViewClient: UnifiedWebViewClient
    private var model: ExternalPageModel? = null

    private lateinit var screenContainer: ExternalPageContainer
    private lateinit var webChromeClient: WebChromeClient

    private var appBarLayout: AppBarLayout? = null
    private var headerLayout: View? = null
    private var backNavigationButton: View? = null
    private var forwardNavigationButton: View? = null
    private var topClockWidget: GameRegulationBarView? = null

    /**
     * Decoded from the ACTION argument in createPresenter by ordinal.
     */
    override lateinit var action: ActionType

    lateinit var scope: FragmentScope

    /**
     * Created on first use, so middle is read only when a permission or file request needs it.
     */
    private val webviewPermissionsHandler: WebviewPermissionHandler by lazy {
        WebviewPermissionHandler(
            commonDialogs = middle.lobby.commonDialogs
        )
    }

    /**
     * Splits each client message on ":" and drops trailing empty parts, so "madeDeposit:25:EUR:"
     * still yields three values. "madeDeposit:25:EUR" sends deposit_successful with amount 25,
     * currency EUR and the current user name. "madeFirstDeposit:..." sends
     * first_deposit_successful. Any other count of parts, or any other action, is ignored.
     */
    private val onDeposit = { it: String ->
        val values = it.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (values.size == 3) {
            val action = values[0]
            val amount = values[1]
            val currencyIso = values[2]
            if (ACTION_FIRST_DEPOSIT.equals(action, true)) {
                middle.analytics.sendEvent(
                    Events.just("first_deposit_successful")
                        .withPlaceholder("{amount}", amount)
                        .withPlaceholder("{currency}", currencyIso)
                )
            } else if (ACTION_DEPOSIT.equals(action, true)) {
                middle.analytics.sendEvent(
                    Events.just("deposit_successful")
                        .withPlaceholder("{username}", middle.repository.userInfo.loginCredentials.userName)
                        .withPlaceholder("{amount}", amount)
                        .withPlaceholder("{currency}", currencyIso)
                )
            }
        }
    }

    /**
     * Reacts only to an exact, case-sensitive "checkFbLoginStatus" message and passes the activity
     * to the presenter.
     */
    private val onFacebookRegistration = { action: String ->
        if (ACTION_FB_LOGIN_STATUS == action) presenter?.facebookRegistration(requireActivity())
    }

    /**
     * Applies the same check to the post-message flow fed in initWebView.
     */
    private val onKRiseEvent = { action: String ->
        if (ACTION_FB_LOGIN_STATUS == action) presenter?.facebookRegistration(requireActivity())
    }

    /**
     * Receives page events from the UnifiedWebViewClient and forwards most of them to the
     * presenter or the model.
     */
    private val webViewStateChangedListener = object : UnifiedWebViewClient.StateChangedListener {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Clearing the flag lets this page's finish event reach the presenter again after an
            // earlier stopLoading.
            stopped = false
            presenter?.onPageStarted(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.title)) {
                val isUrlWithoutProtocol = if (!TextUtils.isEmpty(url))
                    url.replace("http://", "").replace("https://", "").equals(view.title, true) ||
                            url.equals(view.title, true) ||
                            URL_PATTERN.toRegex().matches(view.title.toString())
                else false

                if (!isUrlWithoutProtocol && ABOUT_BLANK != view.title) {
                    setTitle(view.title)
                }
            }
            checkNavigationButtonsState()
            // Finish events that follow a stopLoading call are swallowed until the next page
            // start.
            presenter?.takeIf { !stopped }?.onPageFinished()
        }

        override fun onInterceptRequest() {
            // Runs in the fragment's lifecycleScope, so the work is cancelled when that lifecycle
            // is destroyed.
            lifecycleScope.launch {
                model?.handleInterceptRequest(this@ExternalPageFragment)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // A missing presenter yields false, which lets the WebView load the URL itself.
            return presenter?.shouldOverrideUrlLoading(url) == true
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            // Load errors and SSL errors both end in the same presenter callback. The SSL handler
            // is not touched here.
            presenter?.onWebViewError()
        }

        override fun setIframeTitle(title: String) {
            // launchWhenResumed holds the title update until the fragment is resumed.
            lifecycleScope.launchWhenResumed {
                model?.updateIframeTitle(this@ExternalPageFragment, title)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            presenter?.onWebViewError()
        }

        override fun onPageTimeout() {
            presenter?.onPageTimeout()
        }
    }

    /**
     * Relies on the presenter existing whenever the page starts a download, because of the
     * non-null assertion.
     */
    private val downloadListener = DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        presenter!!.onDownloadStarted(url, userAgent, contentDisposition, mimetype, contentLength)
    }

    /**
     * Copies every argument into fields, builds and configures the WebView, then constructs the
     * model and presenter. initWebView must run before the model is created, because it assigns
     * the webViewClient the model receives.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun createPresenter(savedInstanceState: Bundle?): ExternalPageContract.Presenter {
        retainInstance = requireArguments().getBoolean(RETAIN_INSTANCE)
        webViewSavedState = savedInstanceState?.getBundle(WEB_VIEW_STATE)

        urlId = requireArguments().getString(URL_ID)
        url = requireArguments().getString(URL)

        isWithPostMessageWrapper = requireArguments().getBoolean(WITH_POST_MESSAGE_WRAPPER, false)

        val rawPageName = requireArguments().getString(PAGE_NAME)
        // The statistics name passes through the url mapping. A missing argument leaves pageName
        // null, and onScreenOpened then derives one.
        pageName = rawPageName?.let { middle.getUrls.getUrlMapping(it) }

        // Title order: the argument, else the current field when urlId is blank, else an I18N
        // lookup. If getUrlMapping returned "help", the key would be "HELP_TITLE", and a missing
        // key leaves the title null.
        title = requireArguments().getString(TITLE)
            ?: if (urlId.isNullOrBlank()) title
            else I18N.get().getValueOrNull("${middle.getUrls.getUrlMapping(urlId!!)}_TITLE".toUpperCase(Locale.ROOT))

        query = requireArguments().getBundle(QUERY)
        parameters = requireArguments().getBundle(PARAMETERS)
        // Navigation controls need both the argument and the licensee setting to be on.
        withNavigation = requireArguments().getBoolean(WITH_NAVIGATION) &&
                middle.repository.licenseeSettings.webviewNavControlsAllowed
        hideSearch = requireArguments().getBoolean(HIDE_SEARCH)
        hiddenTimeStatusBar = requireArguments().getBoolean(HIDDEN_TIME_STATUS_BAR, false)
        val reloadPageOnResumeAfterUserStateChanged = requireArguments().getBoolean(
            RELOAD_PAGE_ON_RESUME_AFTER_USER_STATE_CHANGED
        )


        // Ordinals are decoded straight into values(), so a stored number outside the enum's range
        // throws.
        action = ActionType.values()[requireArguments().getInt(ACTION, ActionType.None.ordinal)]
        scope = FragmentScope.values()[requireArguments().getInt(FRAGMENT_SCOPE, FragmentScope.NOT_SPECIFIED.ordinal)]
        webView = createWebView()
        initWebView()

        val gameInfo: GameInfo? = requireArguments().getParcelable(CURRENT_GAME)
        model = ExternalPageModel(
            requireContext(), webViewClient, middle,
            urlId, url, gameInfo, query, parameters
        )
        // Stays on the page after login unless a saved state says otherwise.
        model!!.stayOnPageAfterLogin(savedInstanceState?.getBoolean(STAY_ON_PAGE_AFTER_LOGIN) ?: true)
        val viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // The popups manager comes from a LoginViewModel scoped to this fragment and is restored
        // from savedInstanceState.
        loginPopupsManager = viewModel.getLoginPopupsManager(childFragmentManager, null, savedInstanceState)


        return ExternalPagePresenter(
            this, navigator, model!!, loginPopupsManager,
            middle, reloadPageOnResumeAfterUserStateChanged, uiScope = lifecycleScope
        )
    }

    override fun goBack() = webViewClient.goBack(webView)

    override fun goBackNavigation() {
        // A popup opened by the chrome client goes back first. Only when it has no history does
        // the main WebView go back.
        val chromeClient = webChromeClient as? NavigableChromeClient

        if (chromeClient!=null && chromeClient.canGoBack()) {
            chromeClient.goBack()
        } else {
            webViewClient.goBack(webView)
        }
    }

    override fun goForward() {
        webView.goForward()
    }

    override val configType = "webview_navbar:external_page"

    override fun scrollContentUp() {
        // Expands the header as well as scrolling, since the header may have scrolled away.
        appBarLayout?.setExpanded(true, true)
        webView.scrollTo(0, 0)
    }


    override fun fragmentCanSuspendDialog() = true

    override val fragmentScope: FragmentScope get() = scope

    override val screenName = "web_page"

    override fun shouldLogoutAfterLostConnection(): Boolean {
        return resources.getBoolean(R.bool.logoutAfterLostConnection)
    }

    override fun reload() {
        // Posting queues the reload on the view's thread, behind pending work.
        webView.post {
            webView.reload()
        }
    }

    fun createWebView(): WebView = NestedWebView(context)

    /**
     * Returns true when a restore or a new load started, and false when the WebView already shows
     * this URL, compared ignoring case. A pending saved state wins once and the requested url is
     * ignored on that call. A null url throws at the assertion.
     */
    override fun loadUrl(url: String?): Boolean {
        url!!
        webViewSavedState?.let {
            webViewSavedState = null
            webView.restoreState(it)
            return true
        }
        if (!url.equals(webView.url, true)) {
            // With clearLocalStorage configured, all web storage is wiped before each new URL.
            if (middle.repository.licenseeEnvironmentConfig.clearLocalStorage) {
                WebStorage.getInstance().deleteAllData()
            }
            loadUrlInView(url)
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ExternalPageContainer, otherwise this cast throws.
        screenContainer = context as ExternalPageContainer
    }

    /**
     * Looks up the views, attaches the retained WebView, installs the chrome client, styles
     * everything and restores visibilities. It finishes by collecting the UI-block flow and
     * setting up the TalkBack title.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val style: Style = middle.lobbyRepository.commonStyles.requireConfigStyle(configType)
        val backButtonStyle = style.getContentStyle(BACK_NAVIGATION_BUTTON)
        val forwardButtonStyle = style.getContentStyle(FORWARD_NAVIGATION_BUTTON)
        val loadingStyle = style.getContentStyle(LOADING)
        val progressStyle = style.getContentStyle("progress:progress_")
        val navPanelStyle = style.getContentStyle(NAVIGATION_PANEL)
        val webViewStyle = style.getContentStyle(WEB_VIEW)

        appBarLayout = findViewById(R.id.main_appbar)
        headerLayout = findViewById(R.id.header_layout)

        // back mode
        headerView.addMode(1)
        if (hideSearch) {
            // search mode
            headerView.removeMode(16)
            headerView.setSearchShown(false)

            if (isHeaderOldStyle()) {
                subHeaderView?.hideSearchButton()
            }
        }

        // popupWebViewContainer must be assigned before initWebViewChromeClient, because
        // DialogFileSupportChromeClient receives it in its constructor.
        webViewContainer = requireViewById(R.id.externalPageWebViewContainer)
        popupWebViewContainer = requireViewById(R.id.externalPagePopupWebViewContainer)
        webViewContainer.addView(webView)
        webView.setDownloadListener(downloadListener)
        initWebViewChromeClient()

        loadingView = findViewById(R.id.externalPageLoadingView)
        loadingView?.progressView?.setIndeterminate(true)
        navPanel = findViewById(R.id.external_page_nav_panel)
        backNavigationButton = findViewById(R.id.external_navigation_back)
        forwardNavigationButton = findViewById(R.id.external_navigation_forward)
        topClockWidget = findViewById(R.id.game_regulation_bar_view)
        backNavigationButton?.setOnClickListener(this)
        forwardNavigationButton?.setOnClickListener(this)

        backNavigationButton?.applyButtonStyle(backButtonStyle)
        forwardNavigationButton?.applyButtonStyle(forwardButtonStyle)

        webViewStyle?.let { webView.applyBackground(it) }
        loadingStyle?.let {
            // The layout's own background is removed before the configured style is applied.
            loadingView?.background = null
            loadingView?.applyBasicStyle(it)
        }
        progressStyle?.let { loadingView?.progressView?.applyStyle(it) }

        if (title != null) headerView.title = title

        checkNavigationButtonsState()

        if (savedInstanceState != null) {
            // After recreation, visibility comes from the saved flags. The nav panel still needs
            // withNavigation to be true.
            navPanel?.visibility = if (withNavigation && savedInstanceState.getBoolean(NAV_BAR_VISIBLE, false)) View.VISIBLE else View.GONE
            loadingView?.visibility = if (savedInstanceState.getBoolean(LOADING_VIEW_VISIBLE, false)) View.VISIBLE else View.GONE
        } else {
            navPanel?.visibility = if (withNavigation && (webView.canGoBack() || webView.canGoForward())) View.VISIBLE else View.GONE
        }

        // Without a nav panel style, navigation is turned off for this fragment's life, so
        // checkNavigationButtonsState and hideProgressView keep the panel hidden.
        if (navPanelStyle != null) {
            navPanel?.applyBasicStyle(navPanelStyle)
        } else {
            withNavigation = false
            navPanel?.visibility = View.GONE
        }

        // The clock is shown only when the licensee enables it and the hiddenTimeStatusBar
        // argument is true.
        if (middle.repository.licenseeSettings.statusBarOnExternalPageFromGame.showClock && hiddenTimeStatusBar) {
            showClock()
        }

        // An unchecked cast: a missing header_layout or params of another type throws here.
        val params = headerLayout?.layoutParams as AppBarLayout.LayoutParams
        if (!middle.repository.licenseeSettings.isStickyLoginPanel) {
            // Set scroll flag for outer parent pages
            // hide header layout when scrolling
            params.scrollFlags = HEADER_LAYOUT_SCROLL_FLAGS
        } else {
            // Remove scroll flag
            params.scrollFlags = 0
        }

        // While the UI is blocked, both nav buttons are disabled and the header menu and search
        // are locked. On unblock, the buttons are recomputed from history. The pipeline is tied to
        // lifecycleScope.
        FAHelper.isUiBlocked()
            .onEach {
                if (it) {
                    backNavigationButton?.isEnabled = false
                    forwardNavigationButton?.isEnabled = false
                    headerView.lockHeaderMenuAndSearch()
                } else {
                    checkNavigationButtonsState()
                    headerView.unlockHeaderMenuAndSearch()
                }
            }
            .onCompletion {
                // if error is not handled and Flow is terminated
                null
            }
            .catch { handleFlowError(TAG, it) }
            .launchIn(lifecycleScope)
        initTalkBack()
    }

    /**
     * Announces the header title once: the listener removes itself on the first layout pass.
     */
    fun initTalkBack(){
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                headerView.talkBackTitle()
            }
        })
    }

    /**
     * Each button follows the WebView history. The panel shows when navigation is on and at least
     * one button is enabled. With back history only, back is enabled, forward is not, and the
     * panel is visible.
     */
    private fun checkNavigationButtonsState() {
        backNavigationButton?.isEnabled = webView.canGoBack()
        forwardNavigationButton?.isEnabled = webView.canGoForward()

        navPanel?.let {
            val backOrForwardAvailable = (withNavigation && !(backNavigationButton?.isEnabled == false && forwardNavigationButton?.isEnabled == false))
            it.visibility = if (backOrForwardAvailable) View.VISIBLE else View.GONE
        }
    }

    /**
     * Decides between asking the presenter for server time and a zero offset, then starts and
     * shows the clock bar.
     */
    fun showClock() {
        showServerTimeIfNeed()
        topClockWidget?.startUpdate()
        topClockWidget?.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        if (view === backNavigationButton) {
            // Back navigation is ignored while the UI is blocked. Forward has no such check here,
            // since the block flow already disables its button.
            if (!FAHelper.isUiBlocked().value) {
                presenter?.onBackNavigation()
            }
        } else if (view === forwardNavigationButton) {
            presenter?.onForwardNavigation()
        }
    }

    /**
     * Only the first non-empty title sticks. Later page titles are dropped.
     */
    override fun setTitle(title: String?) {
        if (this.title.isNullOrEmpty()) {
            this.title = title
            headerView.title = title
        }
    }

    /**
     * Hides the nav panel while the loading view is shown.
     */
    override fun showProgressView() {
        headerLayout?.requestLayout()
        navPanel?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Needs the app bar, header, loading view and, when shown, the nav panel to exist, because of
     * the non-null assertions. The panel reappears only if there is history to navigate.
     */
    override fun hideProgressView() {
        appBarLayout!!.setExpanded(true, false)
        headerLayout!!.requestLayout()

        loadingView!!.visibility = View.GONE
        if (withNavigation && (webView.canGoBack() || webView.canGoForward())) {
            navPanel!!.visibility = View.VISIBLE
            // A one-shot layout listener that runs once the panel has been laid out.
            navPanel!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    navPanel!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    webViewContainer.setPadding(
                        webViewContainer.paddingLeft,
                        webViewContainer.paddingTop, webViewContainer.paddingRight,
                        webViewContainer.paddingBottom
                    )
                }
            })
        }
    }

    override fun getInvisibleViewAccessibility(): Int {
        return View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }

    override fun showServerTime(serverTimeOffsetInfo: ServerTimeOffsetInfo) {
        topClockWidget?.timeOffset = serverTimeOffsetInfo.offsetFromCurrentTimezone
        topClockWidget?.setTimeZone(serverTimeOffsetInfo.serverTimeZone)
    }

    /**
     * Posted to the view thread, with the script's result ignored.
     */
    override fun evaluateJavascript(script: String) {
        webView.post {
            webView.evaluateJavascript(script) { }
        }
    }

    override fun getShownUrl() = webView.url

    override fun onScreenOpened() {
        // Falls back to the mapped urlId, then to the raw url, when no page name was given.
        val pageName = pageName ?: (if (!urlId.isNullOrEmpty()) middle.getUrls.getUrlMapping(urlId!!) else url)
        middle.statistics.onScreenOpened("web_page", pageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An urlId of exactly "krise" hides the header.
        if (requireArguments().getString(URL_ID) != null) {
            if (requireArguments().getString(URL_ID) == "krise") {
                noHeader = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_external_page, container, false)
    }

    /**
     * Saves the WebView history, both visibility flags, the stay-after-login flag and the login
     * popups. The views and model must exist by now, or the assertions throw.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bundle = Bundle()
        webView.saveState(bundle)
        outState.putBundle(WEB_VIEW_STATE, bundle)
        outState.putBoolean(NAV_BAR_VISIBLE, navPanel!!.visibility == View.VISIBLE)
        outState.putBoolean(LOADING_VIEW_VISIBLE, loadingView!!.visibility == View.VISIBLE)
        outState.putBoolean(STAY_ON_PAGE_AFTER_LOGIN, model!!.stayOnPageAfterLogin())
        loginPopupsManager.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Releases the WebView, detaches the state listener and resets the UI block to false, so a
        // blocked state does not outlive this screen.
        super.onDestroy()
        webView.destroy()
        webViewClient.removeWebViewStateListener()
        FAHelper.isUiBlocked().onNext(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView can outlive the view. Detaching it lets the next onViewCreated add it to a
        // new container without it already having a parent.
        webViewContainer.removeView(webView)
    }

    override fun onBackButtonClicked() {
        // Closing is ignored while the UI is blocked. The keyboard is hidden before the container
        // closes the screen.
        if (!FAHelper.isUiBlocked().value) {
            AndroidUtils.hideKeyboard(activity?.currentFocus)
            screenContainer.onCloseScreen()
        }
    }

    override fun onBackNavigationCallback(): OnBackPressedCallback {
        // Starts enabled only when canWebViewGoBack holds. refreshBackPressCallbackState updates
        // it on each history change.
        return addOnBackPressedCallback(canWebViewGoBack) { goBack() }

    }

    private fun refreshBackPressCallbackState() {
        onBackPressedCallback?.isEnabled = canWebViewGoBack
    }

    /**
     * Back press stays inside the page only when the UI is not blocked, the presenter reports an
     * empty back URL and the client has history.
     */
    val canWebViewGoBack: Boolean
        get() = !FAHelper.isUiBlocked().value && presenter?.isBackUrlEmpty() == true && webViewClient.canGoBack(webView)


    /**
     * A non-OK result reports null to the page. An OK result for the chooser returns the picked
     * item's Uri (data.data) or, for a camera shot where data has none, capturedImageURI. The
     * callback is then cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ( resultCode != Activity.RESULT_OK ) {
            fileChooserPathCallback!!.onReceiveValue(null)
            return
        } else if (requestCode == FILECHOOSER_RESULTCODE) {

            if (null == fileChooserPathCallback) return

            var uri: Uri? = null
            if (data != null && data.data != null) {
                // Get the File location from data
                uri = data.data
            } else {
                // Get the File location from captured image.
                uri = capturedImageURI
            }
            fileChooserPathCallback?.onReceiveValue(arrayOf(uri!!))
        }
        fileChooserPathCallback = null
    }

    override fun onStop() {
        super.onStop()
        // Syncs cookies whenever the screen stops.
        middle.cookies.sync()
    }

    override fun onPause() {
        super.onPause()
        // The client is paused before the WebView, and on resume it is resumed before the WebView.
        webViewClient.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewClient.onResume()
        webView.onResume()
    }

    override fun onAlertButtonClicked(requestId: Int, buttonId: Int, extraData: Bundle?) {
        // The login popups manager sees every alert before the retry and terms handling below.
        loginPopupsManager.onAlertButtonClicked(requestId)
        if (requestId == ALERT_ID_RETRY) {
            when (buttonId) {
                ALERT_BUTTON_ID_CLOSE -> presenter!!.onCloseClicked()
                ALERT_BUTTON_ID_RETRY -> presenter!!.onRetryClicked()
                ALERT_BUTTON_ID_OK -> presenter!!.onOkClicked()
            }
        }
        // terms and conditions dialog
        if (requestId == BaseLoginFragment.ALERT_ID_TERMS) {
            // Button id 0 means the terms were accepted. Any other id declines them.
            presenter!!.acceptTermsAndConditions(buttonId == 0)
        }

    }

    override fun loadUrlInCustomTab(url: String) {
        // If a custom tab can't be used, the fallback loads the URL in this WebView.
        Utils.loadUrlInCustomTab(requireContext(), url) { loadUrlInView(it) }
    }

    /**
     * With the wrapper, the bundled HTML is loaded with the page URL as its base URL, so relative
     * references and the document origin resolve against that URL. Otherwise the URL loads
     * directly.
     */
    fun loadUrlInView(url: String) {
        if (isWithPostMessageWrapper) {
            val rawHtml = IoUtils.readStream(webView.resources.openRawResource(R.raw.wrapper_html))
            webView.loadDataWithBaseURL(url, rawHtml, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(url)
        }
    }

    /**
     * Creates the camera output Uri up front so onActivityResult can return it. It offers any
     * openable content type, and adds the camera as an extra choice only when allowed.
     */
    private fun showFileChooser(isCameraAllowed: Boolean) {
        val imageStorage = PhotoStorageWrapper()
        val packageName = activity?.applicationContext?.packageName

        // Uses the app's package name as the FileProvider authority.
        capturedImageURI = FileProvider.getUriForFile(requireContext(), requireContext().packageName, imageStorage.getImageFile(packageName ?: ""))

        // Camera options
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI)

        // Create file chooser intent
        val intentContent = Intent(Intent.ACTION_GET_CONTENT)
        intentContent.addCategory(Intent.CATEGORY_OPENABLE)
        intentContent.type = "*/*"

        // Set camera intent to file chooser
        val chooserIntent = Intent.createChooser(intentContent, "")
        if (isCameraAllowed) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(intentCamera))
        }
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        webviewPermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults)
    }

    override fun stopLoading() {
        // Raising the flag first makes the finish event that follows the stop skip the presenter.
        stopped = true
        webView.stopLoading()
    }

    /**
     * Mode 1 shows Close and Retry, mode 2 shows Close and OK, and mode 4 shows a single OK. Any
     * other mode shows only the message, with no buttons set here.
     */
    override fun showRetryDialog(description: String, retryMode: Int) {
        val builder = Alert.builder()
            .requestId(ALERT_ID_RETRY)
            .message(description)


        when (retryMode) {
            // retry and close
            1 -> {
                builder.negativeButtonId(ALERT_BUTTON_ID_CLOSE)
                    .negativeButton(I18N.get("LOBBY_POPUP_CLOSE"))
                    .positiveButtonId(ALERT_BUTTON_ID_RETRY)
                    .positiveButton(I18N.get("LOBBY_POPUP_RETRY"))
            }
            // close and ok
            2 -> {
                builder.negativeButtonId(ALERT_BUTTON_ID_CLOSE)
                    .negativeButton(I18N.get("LOBBY_POPUP_CLOSE"))
                    .positiveButtonId(ALERT_BUTTON_ID_OK)
                    .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            }
            // ok only
            4 -> {
                // The OK label reports ALERT_BUTTON_ID_CLOSE, so pressing it runs the presenter's
                // onCloseClicked.
                builder.positiveButtonId(ALERT_BUTTON_ID_CLOSE)
                    .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            }
        }
        builder.show(childFragmentManager, RETRY_DIALOG)
    }

    override fun showTermsAndConditions(terms: String) {
        middle.lobby.commonDialogs.showTermsAndConditionsDialog(terms, childFragmentManager, BaseLoginFragment.ALERT_ID_TERMS)
    }

    private fun showServerTimeIfNeed() {
        val settings = middle.settings
        val userInfo = middle.repository.userInfo
        // Server time needs the licensee status bar flag, a logged-in user and the user setting.
        // Otherwise the clock offset is zero.
        if (middle.repository.configs.licenseeSettings.statusBar.isServerTimeEnabled &&
            userInfo.isLoggedIn && settings.isServerTimeEnabled
        ) {
            presenter?.requestServerTime()
        } else {
            topClockWidget?.timeOffset = 0L
        }
    }

    fun executeJs(js: String) {
        // Runs immediately, without posting to the view thread, and ignores the result.
        webView.evaluateJavascript(js, null)
    }

    /**
     * Configures the settings, builds the main UnifiedWebViewClient and starts collecting its
     * message flows in lifecycleScope.
     */
    private fun initWebView() {
        val repository = middle.repository
        // The ZOOM_SUPPORTED argument, set by Builder.withZoom, drives the zoom settings below.
        // JavaScript is enabled regardless.
        val javaScriptEnabledFlag = requireArguments().getBoolean(ZOOM_SUPPORTED)
        val settings = webView.settings

        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        // Wide viewport stays off unless zoom is supported, in which case the zoom block turns it
        // on.
        settings.useWideViewPort = false
        settings.domStorageEnabled = true

        settings.mediaPlaybackRequiresUserGesture = false

        // Without PDF-by-default, file access is allowed, but file URLs may not read other files
        // or origins.
        if (!middle.repository.licenseeSettings.openPdfByDefault) {
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }

        if (javaScriptEnabledFlag) {
            settings.builtInZoomControls = true
            settings.setSupportZoom(true)
            settings.useWideViewPort = true
            settings.displayZoomControls = true
        }

        val cookieManager = CookieManager.getInstance()
        // Third-party cookies and mixed content are accepted for this WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        val commandMappingAdapter = Html5HtcmdConfigUrlAdapter(middle.repository.commandMappingConfig.get())

        // Each history update also refreshes the back-press callback, so system back follows the
        // page history.
        webViewClient =
            object :
                UnifiedWebViewClient(commandMappingAdapter, repository.licenseeSettings.isJsInterfaceEnabled) {
                override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    refreshBackPressCallbackState()
                }
            }

        webViewClient.injectJavaScriptInterface(webView)
        webViewClient.setWebViewStateListener(webViewStateChangedListener)
        webViewClient.setIgnoreSslErrors(repository.licenseeSettings.isIgnoreSslErrors)

        // With the wrapper, page requests arrive on postMessageFlow and are handed to the
        // RequestConsumer. Replies are sent back through executeJs.
        if (isWithPostMessageWrapper) {
            webViewClient.injectPostMessageInterface(webView)

            val requestConsumer = object :
                SuiteHelper.RequestConsumer(middle.userService, middle.gamesRepository, lifecycleScope) {
                override fun makeRequest(request: String) {
                    // Wraps the reply in the page function, so a request "{...}" becomes
                    // "window.nw.sendToCP({...});".
                    executeJs(SEND_POST_MESSAGE.format(request))
                }

                override fun close() {
                    presenter?.onCloseKRiseScreen()
                }

                // Opens the game and then closes this screen.
                override fun openGame(gameId: String) {
                    presenter?.openGame(gameId)
                    presenter?.onCloseClicked()
                }
            }
            webViewClient.postMessageFlow
                .onEach { it ->
                    requestConsumer.consumeRequest(it)
                }
                .onCompletion {
                    // if error is not handled and Flow is terminated
                    null
                }
                .catch { handleFlowError(TAG, it) }
                .launchIn(lifecycleScope)
        }
        webView.webViewClient = webViewClient

        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val devicePrint = middle.devicePrint
        // Gives the device print the WebView and the client's message flow.
        devicePrint.inject(webView, webViewClient.messagesFlow)

        // Each handler gets its own collector on lifecycleScope, with errors routed to
        // handleFlowError.
        webViewClient.messagesFlow
            .onEach { it ->
                onDeposit(it)
            }
            .onCompletion {
                // if error is not handled and Flow is terminated
                null
            }
            .catch { handleFlowError(TAG, it) }
            .launchIn(lifecycleScope)

        webViewClient.messagesFlow
            .onEach { it ->
                onFacebookRegistration(it)
            }
            .onCompletion {
                // if error is not handled and Flow is terminated
                null
            }
            .catch { handleFlowError(TAG, it) }
            .launchIn(lifecycleScope)

        webViewClient.postMessageFlow
            .onEach { it ->
                onKRiseEvent(it)
            }
            .onCompletion {
                // if error is not handled and Flow is terminated
                null
            }
            .catch { handleFlowError(TAG, it) }
            .launchIn(lifecycleScope)
    }

    private fun initWebViewChromeClient() {
        val openNewWindowInBrowser = requireArguments().getBoolean(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER)
        // Multiple-window support must be on for the WebView to call onCreateWindow.
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.allowFileAccess = true
        webChromeClient = DialogFileSupportChromeClient(openNewWindowInBrowser)
        webView.setWebChromeClient(webChromeClient)
    }

    /**
     * Shows popups in popupWebViewContainer through a second UnifiedWebViewClient built from the
     * same command mapping, and adds new-window, permission and file chooser handling.
     */
    inner class DialogFileSupportChromeClient(
        val openNewWindowInBrowser: Boolean = false
    ) :
        DialogSupportChromeClient(
            popupWebViewContainer,
            UnifiedWebViewClient(
                Html5HtcmdConfigUrlAdapter(middle.repository.commandMappingConfig.get()),
                middle.repository.licenseeSettings.isJsInterfaceEnabled
            )
        ) {

        /**
         * With the external-browser option, a tapped link goes to the presenter and false is
         * returned, so no window is created. Other hit types return true. Without the option, the
         * parent class decides.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            if (openNewWindowInBrowser) {
                val hitTestResult = view.hitTestResult
                val type = hitTestResult.type
                val url = hitTestResult.extra
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE && url != null) {
                    presenter?.onOpenUrlInNewWindow(url)
                    return false
                }
                return true
            } else {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionRequest(request: PermissionRequest) {
            // Passes the page's media permission request to the shared handler, along with the
            // fragment.
            webviewPermissionsHandler.handleWebviewPermissionRequest(request, this@ExternalPageFragment)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest) {
            super.onPermissionRequestCanceled(request)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // The callback is stored first so onActivityResult can answer it.
            fileChooserPathCallback = filePathCallback

            // On API 23 and later, the camera permission is requested first when it is missing,
            // not denied for good and not cancelled, and false is returned. Otherwise the chooser
            // opens at once, offering the camera only if permission is held.
            if (AndroidUtils.isMarshmallowOrLater() && !webviewPermissionsHandler.hasCameraPermissions(context) &&
                !webviewPermissionsHandler.isNeverAskAgainCameraPermission(activity) && !webviewPermissionsHandler.cameraPermissionCancelled
            ) {
                webviewPermissionsHandler.requestCameraPermissions(this@ExternalPageFragment)
                return false
            }

            showFileChooser(webviewPermissionsHandler.hasCameraPermissions(context))
            return true
        }
    }
}
