/*
 * Shows a login web page in a WebView that is built in code in createPresenter, not inflated, and
 * then placed into the layout in onViewCreated. createPresenter must therefore run before
 * onViewCreated. It also sets up the web view client, the model, the fingerprint helper and the
 * presenter. Page events from the client reach the presenter through a state listener that is
 * attached in onStart and detached in onStop. The presenter answers through the View methods here:
 * it loads urls, toggles the loading view, and shows retry or error alerts. Retry visibility, the
 * loading flag and the stay-after-login flag go into the saved bundle and are read back in
 * onViewCreated and createPresenter.
 */
package com.bralevo.unified.login.weblogin

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.keyboard.KeyboardVisibilityEventListener
import com.bralevo.keyboard.KeyboardVisibilityHandler
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.ext.executeJs
import com.bralevo.unified.commons.fa.FAHelper
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.webkit.HtcmdMitIdAuthHandler
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport
import com.bralevo.unified.dialogs.fingerprint.login.web.WebFingerprintLoginDialog
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.BaseLoginFragment
import com.bralevo.unified.login.fingerprint.FingerPrintDecorator
import com.bralevo.unified.login.fingerprint.FingerprintHelper
import com.bralevo.unified.login.fingerprint.web.WebFingerprintHelperImpl
import com.bralevo.unified.login.loginpopups.LoginPopupsManager
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.view.LoadingView

/**
 * Login screen that shows the login web page in a [WebView].
 * Page loading events of the web view client are forwarded to the presenter, which decides
 * how urls are handled; a retry view or popup is shown when the page can't be loaded.
 *
 * @see WebLoginPresenter
 */
@Suppress("TooManyFunctions")
class WebLoginFragment : BaseLoginFragment<WebLoginContract.Presenter, BaseLoginContract.BaseLoginContainer>(),
    WebLoginContract.View,
    AlertButtonListener,
    WebFingerprintLoginDialog.Listener {

    /**
     * Built in createPresenter. onSaveInstanceState reads it with !!, so it must exist by then.
     */
    private var model: WebLoginContract.Model? = null
    /**
     * The single WebView created in createPresenter. With setRetainInstance(true) it survives view
     * recreation: onViewCreated adds it to the container and onDestroyView removes it again.
     */
    private var webView: WebView? = null
    /**
     * Assigned in createPresenter. onStart, onStop, onResume, onPause and onHtcmd throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var webViewClient: UnifiedWebViewClient
    private var navPanel: View? = null
    private var backgroundView: View? = null
    private var forwardNavigationButton: View? = null
    private var backNavigationButton: View? = null
    private var retryView: View? = null
    private var container: ViewGroup? = null
    /**
     * Registered in onViewCreated and unregistered in onDestroyView; onDestroy calls unregister
     * again if it is still set.
     */
    private var keyboardVisibilityHandler: KeyboardVisibilityHandler? = null

    /**
     * Main-looper handler that holds the delayed script posted by onActivityResult. Its queue is
     * cleared in onMitIdAuthHandler and onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var loadingView: LoadingView? = null

    override val configType: String
        get() = "screen_login:login"

    /**
     * Read from a string resource in createPresenter. When null, showRetryView falls back to the
     * popup, but hideRetryView falls back to hiding the full-screen view.
     */
    private var retryStyle: RetryStyle? = null

    /**
     * The fingerprint helper built in createPresenter; every fingerprint dialog callback below is
     * forwarded to it.
     */
    private var webFingerprintDialogListener: WebFingerprintLoginDialog.Listener? = null

    /**
     * Mirrors the loading view's visibility so onSaveInstanceState can store it and onViewCreated
     * can restore it.
     */
    private var loadingViewShown: Boolean = false

    /**
     * Needs loadingView, which onViewCreated finds. Calling this before the view exists throws on
     * the !!.
     */
    override fun setProgressIndicator(visible: Boolean) {
        super.setProgressIndicator(visible)
        with(loadingView!!) {
            loadingViewShown = visible
            isVisible = visible
            if (visible) {
                // Hides the soft keyboard while the loading view is shown over the page.
                AndroidUtils.hideKeyboard(webView)
            }
        }
    }

    /**
     * Throws if the WebView is missing or has not loaded any url yet.
     */
    override fun getShownUrl(): String = webView!!.url!!

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    override fun loadUrlInCustomTab(url: String) {
        // Whatever script string Utils passes back to the lambda is run as JavaScript in the
        // WebView.
        Utils.loadUrlInCustomTab(requireContext(), url) { webView?.executeJs(it) }
    }

    override fun scrollContentUp() {
        webView?.scrollTo(0, 0)
    }

    /**
     * Shows an error.
     *
     * @param message the error message.
     */
    override fun showError(message: String) {
        showErrorAlert(message)
    }

    /**
     * Shows the same alert as showError. Both use ALERT_ID_ERROR, so the OK press reaches
     * presenter.onErrorButtonOkClicked through onAlertButtonClicked.
     */
    override fun showLocalError(message: String) {
        showErrorAlert(message)
    }

    fun showErrorAlert(message: String) {
        Alert.builder()
            .requestId(ALERT_ID_ERROR)
            .message(message)
            .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
            .show(childFragmentManager, ERROR_DIALOG)
    }

    /**
     * Redirects back in the web view
     */
    override fun goBack() {
        webView?.goBack()
    }

    /**
     * Redirects forward in the web view
     */
    override fun goForward() {
        webView?.goForward()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView.setTitleWithMode(I18N.get("LOBBY_LOGIN_SCREEN_TITLE"))
        headerView.removeMode(32)

        // The navigation bar styles come from the lobby repository's external-page config, while
        // the screen and retry styles come from the login config below.
        val screenStyle = middle.lobbyRepository.commonStyles.requireConfigStyle("webview_navbar:external_page")
        val backNavBtnStyle = screenStyle.getContentStyle("button:back_navigation_button")
        val fwdNavBtnStyle = screenStyle.getContentStyle("button:forward_navigation_button")
        val navPanelStyle = screenStyle.getContentStyle("view:navigation_panel")

        backgroundView = requireView().findViewById(R.id.screen_background)
        container = requireView().findViewById(R.id.loginWebViewContainer)
        navPanel = requireView().findViewById(R.id.external_page_nav_panel)
        loadingView = requireView().findViewById(R.id.webLoginLoadingView)
        loadingView?.progressView?.setIndeterminate(true)
        backNavigationButton = requireView().findViewById(R.id.external_navigation_back)
        forwardNavigationButton = requireView().findViewById(R.id.external_navigation_forward)
        backNavigationButton?.setOnClickListener {
            presenter?.onBackNavigation()
        }
        forwardNavigationButton?.setOnClickListener {
            presenter!!.onForwardNavigation()
        }
        backNavigationButton!!.applyButtonStyle(backNavBtnStyle)
        forwardNavigationButton!!.applyButtonStyle(fwdNavBtnStyle)

        retryView = requireView().findViewById(R.id.retryContainer)
        // Adds the WebView made in createPresenter. ViewGroup.addView rejects a view that already
        // has a parent, which is why onDestroyView removes it.
        container!!.addView(webView)

        val loginScreenStyle = middle.repository.commonStyles.requireConfigStyle("screen_login:login")
        backgroundView?.applyBackground(loginScreenStyle)

        // The progress style is applied only when the config has one.
        loginScreenStyle
            .getContentStyle("progress:progress_")
            ?.let { loadingView!!.progressView.applyStyle(it) }

        // The panel stays unstyled when the external-page config has no panel style.
        navPanelStyle?.let { navPanel?.applyBasicStyle(it) }

        retryView?.applyBasicStyle(loginScreenStyle)
        val retryTextStyle = loginScreenStyle.getContentStyle("label:retry_label")
        with(requireView().findViewById<TextView>(R.id.retryText)) {
            applyStyle(retryTextStyle)
            text = I18N.get("LOBBY_ERROR_PERFORMING_LOGIN")
        }

        with(requireView().findViewById<Button>(R.id.retry)) {
            applyButtonStyle(loginScreenStyle.getContentStyle("button:retry"))
            text = I18N.get("LOBBY_POPUP_RETRY")
            setOnClickListener {
                presenter!!.onRetryClicked()
            }
        }
        // With no saved state, or no saved flag, the retry view starts hidden.
        val retryVisible = savedInstanceState?.getBoolean(RETRY_VISIBLE, false) ?: false
        retryView!!.isGone = !retryVisible
        // While the soft keyboard is open the navigation panel is hidden so the page has more
        // room.
        keyboardVisibilityHandler = KeyboardVisibilityHandler().apply {
            registerEventListener(requireActivity(), object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    navPanel?.isGone = isOpen
                }
            })
        }

        // The loading view is restored only when the key was saved; otherwise it keeps its layout
        // default.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey(LOADING_VIEW_SHOWN)) {
                loadingViewShown = savedInstanceState.getBoolean(LOADING_VIEW_SHOWN)
                setProgressIndicator(loadingViewShown)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_login, container, false)
    }

    /**
     * For the retry popup, button type 0 retries and 2 closes, matching the Retry and Close
     * buttons set in showRetryPopup. Other button types are ignored, and other request ids go to
     * the base class.
     */
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        if (requestId == ALERT_ID_RETRY) {
            when (buttonType) {
                0 -> presenter!!.onRetryClicked()
                2 -> presenter!!.onCloseClicked()
            }
        } else if (requestId == ALERT_ID_ERROR) {
            presenter!!.onErrorButtonOkClicked()
        } else {
            super.onAlertButtonClicked(requestId, buttonType, extras)
        }
    }

    /**
     * Either reveals the inflated retry container or opens an alert, depending on the style read
     * from resources.
     */
    override fun showRetryView() {
        when (retryStyle) {
            RetryStyle.FullScreen -> showRetryFullScreen()
            RetryStyle.Popup -> showRetryPopup()
            else -> showRetryPopup()
        }
    }

    override fun hideRetryView() {
        when (retryStyle) {
            RetryStyle.FullScreen -> retryView!!.isGone = true
            // The popup is found by its tag and dismissed allowing state loss, so hiding still
            // works after the state has been saved.
            RetryStyle.Popup -> (childFragmentManager.findFragmentByTag(RETRY_DIALOG) as? AlertDialogFragmentSupport)?.dismissAllowingStateLoss()
            else -> retryView!!.isGone = true
        }
    }

    fun showRetryFullScreen() {
        retryView!!.isVisible = true
    }

    override fun setTitle(title: String?) {
        headerView.title = title
    }

    /**
     * The alert carries ALERT_ID_RETRY, so its buttons come back through onAlertButtonClicked.
     */
    fun showRetryPopup() {
        val builder: Alert.Builder = Alert.builder()
            .requestId(ALERT_ID_RETRY)
            .message(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"))
            .negativeButton(I18N.get("LOBBY_POPUP_CLOSE"))
            .positiveButton(I18N.get("LOBBY_POPUP_RETRY"))

        // Skipped when the fragment is not added, since childFragmentManager is unusable then.
        if (isAdded) {
            builder.show(childFragmentManager, RETRY_DIALOG)
        }
    }

    override fun onStart() {
        super.onStart()
        // Page events reach the presenter only between onStart and onStop.
        webViewClient.setWebViewStateListener(webViewClientListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        container!!.removeView(webView)
        keyboardVisibilityHandler?.unregister()
        keyboardVisibilityHandler = null
    }

    override fun onStop() {
        super.onStop()
        webViewClient.removeWebViewStateListener()
        // Syncs cookies when leaving the screen so the login session set by the page is kept.
        middle.cookies.sync()
    }

    /**
     * Translates web view client events into presenter calls and keeps the navigation buttons in
     * step with the WebView history.
     */
    private val webViewClientListener: UnifiedWebViewClient.StateChangedListener = object : UnifiedWebViewClient.StateChangedListener {
        override fun onInterceptRequest() {
            // The intercept callback is moved to the UI thread before it touches views. For
            // example, with canGoBack false and canGoForward true, the panel stays visible with
            // only the forward button enabled.
            AndroidUtils.runOnUiThread {
                val canGoBack = webView!!.canGoBack()
                val canGoForward = webView!!.canGoForward()
                backNavigationButton?.isEnabled = canGoBack
                forwardNavigationButton?.isEnabled = canGoForward
                navPanel?.isVisible = canGoBack || canGoForward
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Returns early once the presenter is gone, so the button updates below are skipped
            // too.
            if (presenter == null) return
            presenter?.onFinishLoadingPage()
            backNavigationButton!!.isEnabled = webView!!.canGoBack()
            forwardNavigationButton!!.isEnabled = webView!!.canGoForward()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            presenter?.onStartLoadingPage(url)
        }

        // Without a presenter this returns false, and the WebView loads the url itself.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            presenter?.shouldOverrideUrlLoading(url) ?: false

        // SSL errors, load errors and timeouts all lead to the same presenter call, which decides
        // whether to show the retry view.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            presenter?.onPageLoadingError()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            presenter?.onPageLoadingError()
        }

        override fun onPageTimeout() {
            presenter?.onPageLoadingError()
        }
    }

    /**
     * The request code is matched as a bare value. On that result, a not-completed script is
     * queued to run after 2000 ms unless onMitIdAuthHandler delivers a real result first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("MagicNumber")
        if (requestCode == 513) {
            handler.postDelayed({ webView?.executeJs(HtcmdMitIdAuthHandler.makeWasNotCompletedErrorJS()) }, 2000)
        }
    }

    override fun onMitIdAuthHandler(js: String) {
        // Cancels the pending not-completed script queued in onActivityResult before running the
        // real one.
        handler.removeCallbacksAndMessages(null)
        webView?.executeJs(js)
    }

    override fun onHtcmd(url: String) {
        webViewClient.onHtcmd(url)
    }

    /**
     * Builds the WebView and its whole login stack before any view exists, and hands the
     * fingerprint helper to the base class and the popups manager.
     */
    override fun createPresenter(
        savedInstanceState: Bundle?,
        gameInfo: GameInfo?,
        menuItemStyle: MenuItemWrapperStyle?,
        analyticsParams: Map<String, String>?,
        fingerprintModel: FingerprintHelper.Model,
        loginPopupsManager: LoginPopupsManager
    ): WebLoginContract.Presenter {
        setRetainInstance(true)

        // valueOf throws IllegalArgumentException if the resource text is not exactly a RetryStyle
        // constant name.
        retryStyle =
            RetryStyle.valueOf(getString(R.string.web_login_retry_style))

        val ctx = requireContext()
        webView = WebView(ctx)
        webView!!.setBackgroundColor(Color.TRANSPARENT)
        val repository = middle.repository
        // The deep-linking command mapping is adapted for the client, which uses it to handle
        // command urls.
        val htcmdConfig = repository.commandMappingConfig["deepLinking"]

        webViewClient = UnifiedWebViewClient(
            Html5HtcmdConfigUrlAdapter(htcmdConfig),
            repository.licenseeSettings.isJsInterfaceEnabled
        )
        // No client timeout is armed while this screen is used.
        webViewClient.disableTimeout()
        webViewClient.setIgnoreSslErrors(false)

        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false

        settings.domStorageEnabled = true
        val cookieManager = CookieManager.getInstance()
        // The page may set third-party cookies, for example from an embedded sign-in frame.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Compatibility mode lets a secure page load some insecure subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView!!.webViewClient = webViewClient
        webView!!.webChromeClient = object : WebChromeClient() {}
        // A fresh start wipes stored cookies so no earlier session carries over; a restored
        // instance keeps them.
        if (savedInstanceState == null) {
            middle.cookies.clear()
        }
        // True only when restoring from state saved with the flag set; a first launch always
        // starts with false.
        val stayAfterLogin = (null != savedInstanceState) && savedInstanceState.getBoolean(STAY_ON_PAGE_AFTER_LOGIN)
        val fingerprintLogin = middle.fingerprintLogin
        model = WebLoginModel(fingerprintLogin, ctx, middle, webViewClient, middle.getUrls, gameInfo, action, menuItemStyle, stayAfterLogin, analyticsParams)

        val enableFingerprint = middle.repository.licenseeSettings.touchId.isEnabled

        // The decorator receives the licensee touch-id switch along with the web fingerprint
        // implementation.
        val fingerprintHelper = FingerPrintDecorator(WebFingerprintHelperImpl(middle.fingerprintLogin, fingerprintModel, this, model!!, middle.cookies, middle.settings), enableFingerprint)
        this.fingerprintHelper = fingerprintHelper
        // The same helper object handles the dialog callbacks forwarded below and is injected into
        // the popups manager.
        this.webFingerprintDialogListener = fingerprintHelper
        this.loginPopupsManager.injectFingerprintHelper(fingerprintHelper)

        return WebLoginPresenter(middle, fingerprintHelper, this, navigator, model!!, loginPopupsManager, selectBottomNavigationItem, lifecycleScope)
    }

    override fun clearPassword() {}
    /**
     * Forwards resume to the client and to the WebView so both restart their work.
     */
    override fun onResume() {
        super.onResume()
        webViewClient.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webViewClient.onPause()
        webView?.onPause()
    }

    /**
     * Resets the shared UI-blocked flag to false, which onBackButtonClicked checks.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        keyboardVisibilityHandler?.unregister()
        FAHelper.isUiBlocked().onNext(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Requires the view to still exist, since retryView is read with !!.
        outState.putBoolean(RETRY_VISIBLE, retryView!!.isVisible)
        outState.putBoolean(STAY_ON_PAGE_AFTER_LOGIN, model!!.stayOnPageAfterLogin())
        outState.putBoolean(LOADING_VIEW_SHOWN, loadingViewShown)
    }

    /**
     * Dialog callbacks are forwarded to the helper and dropped if it was never set.
     */
    override fun onCancelFingerprintClicked() {
        webFingerprintDialogListener?.onCancelFingerprintClicked()
    }

    override fun onShowStandardLoginClicked() {
        webFingerprintDialogListener?.onShowStandardLoginClicked()
    }

    override fun onFingerprintSuccess(result: String) {
        webFingerprintDialogListener?.onFingerprintSuccess(result)
    }

    override fun onFingerprintCancel() {
        webFingerprintDialogListener?.onFingerprintCancel()
    }

    override fun onFingerprintBlocked() {
        webFingerprintDialogListener?.onFingerprintBlocked()
    }

    override fun onFingerprintUnexpectedResult() {
        webFingerprintDialogListener?.onFingerprintUnexpectedResult()
    }

    /**
     * Request ids and tags shared with the alert dialogs, plus the keys for saved instance state.
     */
    companion object {
        val ALERT_ID_RETRY = 1001
        val RETRY_DIALOG = "retryDialog"
        val RETRY_VISIBLE = "retryVisible"
        val STAY_ON_PAGE_AFTER_LOGIN = "stayOnPageAfterLogin"
        val ALERT_ID_ERROR = 2000
        val ERROR_DIALOG = "errorDialog"
        private const val LOADING_VIEW_SHOWN = "loadingViewShown"

        fun builder() = Builder()
    }

    /**
     * Lets the base login builder create this fragment type.
     */
    class Builder : BaseLoginFragment.Builder<WebLoginFragment>() {
        override fun createFragment() = WebLoginFragment()
    }

    override fun onBackButtonClicked() {
        // Back works only when the flag's value is exactly false. A null value blocks it just as
        // true does.
        if (FAHelper.isUiBlocked().value == false) {
            AndroidUtils.hideKeyboard(activity?.currentFocus)
            super.onBackButtonClicked()
        }
    }
}
