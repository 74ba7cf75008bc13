/*
 * Hosts a sports page in one web view that lives in the companion object, so its page and history
 * survive when the screen is rebuilt. onViewCreated moves that shared view into this screen's
 * container and configures it only if it has never loaded a URL; otherwise it points the shared
 * client's state listener at this screen. Page events go from UnifiedWebViewClient through the
 * state listener to the presenter, and the back callback follows the view's history. Permission,
 * file-chooser and download callbacks look up whichever fragment now shows the view. A ready PDF
 * triggers a zip download, and the finished download opens a local viewer page for that PDF.
 */
package com.bralevo.unified.sportswrapper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.middle.features.velvetec.VelveTecRequestCancelledException
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ext.addOnBackPressedCallback
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler
import com.bralevo.unified.externalpage.NestedWebView
import com.bralevo.unified.externalpage.PhotoStorageWrapper
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderView
import com.bralevo.unified.header.verticalbar.VerticalBarContainer
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.onMeasured
import com.bralevo.unified.utils.extentions.parseColor
import com.bralevo.unified.view.LoadingView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Instances share the companion's web view, client and back callback, so the screen that ran
 * onViewCreated last holds the view in its layout and receives its page events.
 */
abstract class BaseSportsWrapperFragment :
    HeaderFragment<SportsWrapperContract.Presenter, SportsWrapperContract.Navigator>(), SportsWrapperContract.View {

    companion object {
        /**
         * Set in onStart and removed and nulled in onStop. onPageFinished updates isEnabled, so
         * back presses go to the web view only while it has history.
         */
        private var onBackPressedCallback: OnBackPressedCallback? = null

        /**
         * Kept in the companion so it outlives each fragment instance. It is built with the
         * context of the fragment that first asked for it.
         */
        private var webView: WebView? = null

        // Creates the shared web view on first request when a context is available
        private fun getWebView(context: Context? = null): WebView? {
            if (webView == null && context != null) {
                webView = NestedWebView(context)
            }
            return webView
        }

        /**
         * This replaces the view without touching the old one. resetWebView() destroys the old
         * view before calling this and runs initWebView after it.
         */
        private fun resetWebView(context: Context) {
            webView = NestedWebView(context)
        }

        /**
         * Shared like the web view. Each initWebView call builds a new client and stores it here.
         */
        internal var webViewClient: UnifiedWebViewClient? = null
    }

    /**
     * Key used to look up sportsWrapperStyle in the lobby configs.
     */
    override val configType: String
        get() = "screen_sports_wrapper:sports_wrapper"

    override val fragmentScope = FragmentScope.SPORTS
    override val screenName = "sports"

    /**
     * Empty when there is no web view or it has no URL yet.
     */
    override val currentUrl: String
        get() = webView?.url ?: ""

    /**
     * Set by showFileChooser and read by onActivityResult when the camera returns no data.
     */
    private var capturedImageURI: Uri? = null
    /**
     * Held from onShowFileChooser until onActivityResult, which answers it and clears it on every
     * path.
     */
    private var fileChooserPathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Falls back to a default Style when no style is configured for configType.
     */
    val sportsWrapperStyle: Style by lazy {
        middle.repository.configs.lobbyCommon.getConfigStyle(configType) ?: Style()
    }

    /**
     * Unlike sportsWrapperStyle, there is no fallback here. It is first read in onViewCreated.
     */
    private val externalPageStyle: Style by lazy {
        middle.repository.configs.lobbyCommon.requireConfigStyle("webview_navbar:external_page")
    }

    /**
     * Collects the client's pdfReadyFlow. onResume cancels it and starts it again, so only one
     * collector runs at a time.
     */
    private var pdfReadyJob: Job? = null
    /**
     * Set by onPdfReady and read when the zip download flow emits, to build the viewer's file
     * parameter.
     */
    private var pdfFileName: String = ""

    /**
     * Does nothing when utilsUrl is empty, so no viewer opens. The names are joined directly, so a
     * base of ".../utils/" gives ".../utils/pdfjs.zip".
     */
    private val onPdfReady: (fileName: String) -> Unit = { fileName ->
        if (middle.repository.utilsUrl.isNotEmpty()) {
            pdfFileName = fileName
            val utilsUrl = "${middle.repository.utilsUrl}pdfjs.zip"
            middle.utilsZipFileLoader.loadZipFile(utilsUrl, "pdfjs.zip")
        }
    }

    /**
     * Keeps the cameraPermissionCancelled state that onShowFileChooser checks, and it also handles
     * permission results.
     */
    private val webViewPermissionsHandler by lazy { WebviewPermissionHandler(middle.lobby.commonDialogs) }

    /**
     * Bridges the shared client's events to this fragment's presenter. onViewCreated attaches it
     * again when the view is reused.
     */
    private val webViewStateChangedListener: UnifiedWebViewClient.StateChangedListener =
        object : UnifiedWebViewClient.StateChangedListener {
            override fun onPageStarted(webView: WebView, url: String, favIcon: Bitmap?) {
                presenter?.onPageStarted(url)
            }

            override fun onPageFinished(webView: WebView, url: String) {
                // The callback is enabled only when the view has history, so otherwise back
                // presses get the default handling.
                onBackPressedCallback?.isEnabled = webView.canGoBack()
                presenter?.onPageFinished()
            }


            override fun onPageTimeout() {
                presenter?.onPageTimeout()
            }

            override fun onInterceptRequest() {}

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // With no presenter this returns false, and the web view loads the URL itself.
                return presenter?.shouldOverrideUrlLoading(url) ?: false
            }
        }

    /**
     * The script's result is discarded.
     */
    override fun executeJs(js: String) {
        webView?.evaluateJavascript(js, null)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.externalPageLoadingView)?.let { loadingView -> loadingView.visibility = View.GONE }
    }

    /**
     * Needs a non-null shared web view; onViewCreated and resetWebView() create it before calling
     * this. The new client replaces the companion's client, and pdfReadyJob is started on its
     * flow.
     */
    override fun initWebView() {
        val repository = middle.repository
        webView!!.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            domStorageEnabled = true
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        val mappingConfigUrlAdapter = Html5HtcmdConfigUrlAdapter(middle.repository.commandMappingConfig.get())
        val jsInterfaceEnabled = repository.licenseeSettings.isJsInterfaceEnabled
        // Returning null lets every request load normally. The override only signals the listener.
        webViewClient = object : UnifiedWebViewClient(mappingConfigUrlAdapter, jsInterfaceEnabled) {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                webViewStateChangedListener.onInterceptRequest()
                return null
            }
        }.also {
            it.injectJavaScriptInterface(webView!!)
            it.injectDownloadPdfFileBlobDataInterface(webView!!, middle.repository.licenseeSettings.openPdfByDefault)
            it.setWebViewStateListener(webViewStateChangedListener)
            it.setIgnoreSslErrors(false)
        }

        webView!!.webViewClient = webViewClient!!

        webView!!.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            settings.allowFileAccess = true
            webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    Logger.debug(javaClass, "onPermissionRequest: $request")
                    // The chrome client can outlive the fragment that built it, so each request
                    // looks up the fragment now hosting the view. FragmentManager.findFragment
                    // throws if the view has no fragment.
                    val shown = FragmentManager.findFragment<BaseSportsWrapperFragment>(webView!!)
                    shown.webViewPermissionsHandler.handleWebviewPermissionRequest(request, shown)
                }

                override fun onPermissionRequestCanceled(request: PermissionRequest) {
                    super.onPermissionRequestCanceled(request)
                    Logger.debug(javaClass, "onPermissionRequestCanceled: $request")
                }

                override fun onShowFileChooser(
                    webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    Logger.debug(javaClass, "onShowFileChooser")
                    // The shared web view may have outlived the screen that set it up: the screen
                    // showing it now takes the request.
                    with(FragmentManager.findFragment<BaseSportsWrapperFragment>(webView)) {
                        fileChooserPathCallback = filePathCallback
                        // When camera permission is missing, was not permanently denied and was
                        // not cancelled before, the permission is requested. Returning false then
                        // tells the web view that no chooser was opened.
                        if (AndroidUtils.isMarshmallowOrLater()
                            && !webViewPermissionsHandler.hasCameraPermissions(context)
                            && !webViewPermissionsHandler.isNeverAskAgainCameraPermission(activity)
                            && !webViewPermissionsHandler.cameraPermissionCancelled
                        ) {
                            webViewPermissionsHandler.requestCameraPermissions(this)
                            return false
                        }
                        // Otherwise the chooser opens, and it offers the camera only if the
                        // permission is granted.
                        showFileChooser(webViewPermissionsHandler.hasCameraPermissions(context))
                        return true
                    }
                }
            }
        }

        // Blob URLs go to the client, which reads their data as base64 from the page. Other URLs
        // go to the presenter of the screen now showing the view.
        webView?.setDownloadListener { url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long ->
            if (url.startsWith("blob")) {
                webViewClient?.injectDownloadBase64StringFromBlobUrl(webView, url)
            } else {
                FragmentManager.findFragment<BaseSportsWrapperFragment>(webView!!).presenter!!
                    .onDownloadStarted(url, userAgent, contentDisposition, mimetype, contentLength)
            }
        }

        // Runs in lifecycleScope. Each emitted file name goes to onPdfReady, and an error is
        // logged and ends collection.
        pdfReadyJob = webViewClient?.pdfReadyFlow
            ?.onEach { onPdfReady(it) }
            ?.onCompletion { }
            ?.catch { Logger.error(javaClass, "Error while updating url", it) }
            ?.launchIn(lifecycleScope)
    }

    override fun isWebViewWithUrl(): Boolean {
        val url: String? = webView?.url
        return !url.isNullOrEmpty()
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    override fun loadUrlInCustomTab(url: String) {
        Utils.loadUrlInCustomTab(requireContext(), url) { navigator.prepareToHideLoadingView() }
    }

    /**
     * Request code 1 comes from showFileChooser. A result that is not OK answers the page with
     * null, and an OK result for any other code only clears the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // FilePathCallback request couldn't be performed
        if (resultCode != Activity.RESULT_OK) {
            fileChooserPathCallback?.onReceiveValue(null)
            fileChooserPathCallback = null
            return
        }
        if (requestCode == 1) {
            if (fileChooserPathCallback == null) return
            val result =
                if (data == null || data.data == null) {
                    // if there is no data or data is empty then assume that the user is trying to add an image from
                    // the camera
                    capturedImageURI
                } else data.data

            fileChooserPathCallback?.onReceiveValue(arrayOf(result!!))
        }
        fileChooserPathCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the latest event is handled. Ready hides the progress; a reset while resumed makes
        // the presenter refresh.
        lifecycleScope.launchWhenStarted {
            BaseSportsWrapperPresenter.sportsReadyFlow.collectLatest {
                if (isSportsReady(it)) {
                    hideProgress()
                } else if (isResumed && isSportsReset(it)) {
                    presenter?.refresh()
                }
            }
        }

        middle.zipFileDownloadedFlow
            .flowOn(Dispatchers.IO)
            .onEach {
                val pdfPath = File(requireContext().filesDir, pdfFileName).absolutePath
                val url = "file://${File(requireContext().filesDir, "/utils/pdfjs/web/viewer.html").absolutePath}?file=$pdfPath"

                middle.lobby.openUrl(
                    requireContext(), ExternalPageParams(
                        url,
                        I18N.get("LOBBY_BET_RECEIPT_SCREEN_TITLE"),
                    )
                )
            }
            .onCompletion { }
            .catch { Logger.error(javaClass, "Error while updating url", it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Takes the shared web view out of this layout so the next screen can add it without it still
     * having a parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        findViewById<FrameLayout>(R.id.externalPageWebViewContainer)?.removeAllViews()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the shared client.
        webViewClient?.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        webViewPermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Collection restarts on the client current at resume time; initWebView or resetWebView()
        // may have replaced it.
        webViewClient?.onResume()
        pdfReadyJob?.cancelSafely()
        pdfReadyJob = webViewClient?.pdfReadyFlow
            ?.onEach { onPdfReady(it) }
            ?.onCompletion { }
            ?.catch { Logger.error(javaClass, "Error while updating url", it) }
            ?.launchIn(lifecycleScope)

        // A page that finished loading earlier will not send onPageFinished again, so the loading
        // view is prepared to hide here.
        if (webViewClient?.pageLoaded == true) navigator.prepareToHideLoadingView()
    }

    override fun onStart() {
        super.onStart()

        // The callback starts enabled only if the view can go back. The handler checks again
        // before it navigates.
        onBackPressedCallback = addOnBackPressedCallback(webView?.canGoBack() == true) {
            if (webView?.canGoBack() == true)
                webView?.goBack()
        }
    }

    override fun onStop() {
        super.onStop()
        // Removed so that a stopped screen does not keep handling back presses.
        onBackPressedCallback?.remove()
        onBackPressedCallback = null
    }

    /**
     * The container is emptied, then the shared view is detached from any earlier parent and added
     * here. Setup or rebinding then follows.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset for each new view, so the loading view is not treated as already prepared to hide.
        navigator.preparedToHideLoadingView = false

        val viewLoading =
            externalPageStyle.getContentStyle("view:loading")

        val progress = externalPageStyle.getContentStyle("progress:progress_")

        val externalPageWebViewContainer =
            requireViewById<FrameLayout>(R.id.externalPageWebViewContainer)
        findViewById<LoadingView>(R.id.externalPageLoadingView)
            ?.progressView
            ?.isIndeterminate = true
        findViewById<LoadingView>(R.id.externalPageLoadingView)?.let { loadingView ->
            loadingView.applyBasicStyle(viewLoading)
        }

        externalPageWebViewContainer.applyBasicStyle(
            externalPageStyle.getContentStyle("view:webview")
        )
        findViewById<LoadingView>(R.id.externalPageLoadingView)
            ?.progressView
            ?.applyStyle(progress)

        headerView.addMode(HeaderView.MODE_LOGO)
        headerView.addMode(HeaderView.MODE_MENU)

        // Emptied first so the container never holds more than one web view.
        externalPageWebViewContainer.removeAllViews()
        // NestedWebView created lazy only
        val webView = getWebView(requireContext())
        webView?.let { webView ->

            webView.parent?.let {
                (it as ViewGroup).removeView(webView)
            }

            externalPageWebViewContainer.addView(webView)
        }

        // Only a web view that has never loaded a URL is configured. A reused one keeps its
        // clients and its current page, and its page's events now reach this screen's presenter.
        if (webView!!.url.isNullOrEmpty()) {
            initWebView()
        } else {
            webViewClient?.setWebViewStateListener(webViewStateChangedListener)
        }

        // Focus lets the view receive key events.
        view.isFocusableInTouchMode = true
        view.requestFocus()

        findViewById<View>(R.id.header_layout)?.let {
            val style = middle.lobbyRepository.styles["navigation_bar:navigation"]
            it.setBackgroundColor(parseColor(style?.backgroundColor))
        }
        if (isStickySubHeader) {
            // With a sticky sub-header, the header layout's scroll flags are cleared.
            clearScrollFlags(findViewById<LinearLayout>(R.id.header_layout))
        }
        // When the bar is not sticky, the bottom padding follows the app bar. With a measured
        // height of 200 and an offset of -80 while collapsing, the padding becomes 120.
        if (!requireViewById<VerticalBarContainer>(R.id.vertical_bar_container).isSticky) {
            val appBarLayout = requireViewById<AppBarLayout>(R.id.main_appbar)
            var appBarOffset = 0
            appBarLayout.onMeasured {
                appBarOffset = appBarLayout.measuredHeight
                externalPageWebViewContainer.setPadding(0, 0, 0, appBarOffset)
            }
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                externalPageWebViewContainer.clipToPadding = true
                externalPageWebViewContainer.setPadding(0, 0, 0, appBarOffset + verticalOffset)
            })
        }
    }

    override fun refreshPage() {
        webView?.reload()
    }

    /**
     * Runs only while added, because it needs requireContext. The old view is detached and
     * destroyed, a new view is created and configured, then attached. The new view has no URL
     * until one is loaded.
     */
    override fun resetWebView() {
        if (isAdded) {
            val oldWebView = webView
            findViewById<FrameLayout>(R.id.externalPageWebViewContainer)?.removeAllViews()
            oldWebView?.destroy()
            resetWebView(context = requireContext())
            initWebView()
            findViewById<FrameLayout>(R.id.externalPageWebViewContainer)?.addView(webView)
        }
    }

    /**
     * True only when both flags are false. An event with userStatusUpdated false and
     * sportsbookReady true is not a reset.
     */
    private fun isSportsReset(sportsReadyEvent: SportsReady): Boolean {
        return !sportsReadyEvent.userStatusUpdated && !sportsReadyEvent.sportsbookReady
    }

    /**
     * Suspends until scopeStateFlow emits true, then shows the dialog if the helper decides it is
     * needed. A cancelled check is dropped unless the config blocks the sports page.
     */
    override suspend fun runVelveTecFlow() {
        try {
            scopeStateFlow.filter { it }.first()

            middle.velveTecHelper.showDialogIfNeeded(requireActivity().supportFragmentManager)
        } catch (exception: VelveTecRequestCancelledException) {
            if (middle.velveTecHelper.velveTecConfig.blockSportsPageIfCheckFailed) throw exception
        }
    }

    override fun scrollContentUp() {
        webView?.scrollTo(0, 0)
    }

    /**
     * Offers any openable file, and adds the camera as an extra choice when allowed. Request code
     * 1 matches the check in onActivityResult.
     */
    private fun showFileChooser(isCameraAllowed: Boolean) {
        val photoStorageWrapper = PhotoStorageWrapper()

        // Empty when the fragment is detached from its activity.
        val appId = activity?.applicationContext?.packageName ?: ""
        val file = photoStorageWrapper.getImageFile(appId)

        // Kept so onActivityResult can return the camera photo, which arrives without data. The
        // camera app writes it through the app's FileProvider.
        capturedImageURI = FileProvider.getUriForFile(requireContext(), requireContext().packageName, file)

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI)

        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        getContentIntent.type = "*/*"

        val chooserIntent = Intent.createChooser(getContentIntent, "")
        if (isCameraAllowed) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        }

        startActivityForResult(chooserIntent, 1)
    }

    override fun showProgress() {
        findViewById<View>(R.id.externalPageLoadingView)?.let { loadingView -> loadingView.visibility = View.VISIBLE }
    }
}
