/*
 * Runs page loading for a hybrid web page. It keeps a load timeout on a Handler, forwards page
 * events to one optional StateChangedListener, and sends URLs that an HtcmdUrlAdapter turns into
 * Htcmd objects to HtcmdCommandManager. JavaScript bridges are attached by the inject methods.
 * Messages from the page come out on messagesFlow or postMessageFlow, and saved PDF file names
 * come out on pdfReadyFlow. The timeout is scheduled in onPageStarted and cancelled on finish,
 * error or SSL error. onPause and onResume stop the timeout and post it again while keeping the
 * isTimeoutPosted flag.
 */
package com.bralevo.unified.commons.webkit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebHistoryItem
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ext.executeJs
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.onNext

import java.io.File
import java.io.IOException

import kotlinx.coroutines.flow.MutableSharedFlow

import org.json.JSONException

/**
 * When htcmdUrlAdapter is null, no URL becomes a command, and overrides are decided only by the
 * ignored schemes, the htcmd prefix and handleWebViewScheme. jsInterfaceEnabled controls both the
 * jsInterface bridge and the window.webkit shim.
 */
open class UnifiedWebViewClient(
    private val htcmdUrlAdapter: HtcmdUrlAdapter?,
    private val jsInterfaceEnabled: Boolean,
) : WebViewClient() {

    /**
     * Implementers must supply onPageStarted, onPageFinished, onPageTimeout and
     * shouldOverrideUrlLoading; the other methods default to doing nothing. onPageFinished is also
     * called after an SSL error.
     */
    interface StateChangedListener {
        fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)
        fun onPageFinished(view: WebView, url: String)
        fun onPageTimeout()
        fun onInterceptRequest() { }
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
        fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {}
        fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {}
        fun setIframeTitle(title: String) {}
    }

    companion object {
        const val LOG_TAG = "UnifiedWebViewClient"
        const val WINDOW_POST = "windowPost"
        const val IGNORE_SCHEMES = "(wvjbscheme:|file:).*"

        /**
         * Milliseconds, since the value goes to postDelayed, so this is 30 seconds.
         */
        const val DEFAULT_TIMEOUT = 30000L
        /**
         * Also used as the JavaScript global name inside the blob script, so the bridge must be
         * registered under this same name.
         */
        const val DOWNLOAD_PDF_FILE_BLOB_DATA = "DownloadPdfFileBlobData"
    }

    /**
     * The default MutableSharedFlow keeps no replay, so a collector that subscribes later does not
     * see earlier messages.
     */
    val messagesFlow = MutableSharedFlow<String>()
    val postMessageFlow = MutableSharedFlow<String>()
    val pdfReadyFlow = MutableSharedFlow<String>()

    val commandManager = HtcmdCommandManager()

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the timeout
     * runnable runs on that thread.
     */
    private val handler = Handler()
    /**
     * True from scheduleTimeout until finish, error, SSL error or the timeout firing. It stays set
     * across onPause so that onResume knows to post again.
     */
    private var isTimeoutPosted: Boolean = false
    var listener: StateChangedListener? = null
    private var disableTimeout: Boolean = false


    private var timeOut: Long = DEFAULT_TIMEOUT
    private var ignoreSslErrors = false
    /**
     * Set on every onPageFinished and never reset here, so it stays true after the first finished
     * page.
     */
    var pageLoaded = false
        private set

    /**
     * Affects only later scheduleTimeout calls; a runnable already posted keeps its old delay.
     */
    fun setTimeout(timeOut: Long) {
        this.timeOut = timeOut
    }

    fun setIgnoreSslErrors(ignoreSslErrors: Boolean) {
        this.ignoreSslErrors = ignoreSslErrors
    }

    fun clearAllHtcmdHandlers() {
        commandManager.clearAllHandlers()
    }

    fun unregisterHtcmdCommandHandler(commandHandler: HtcmdCommandHandler?) {
        commandManager.unregisterCommandHandler(commandHandler)
    }

    fun registerHtcmdCommandHandler(commandName: String, commandHandler: HtcmdCommandHandler) {
        commandManager.registerCommandHandler(commandName, commandHandler)
    }

    fun registerHtcmdCommandHandler(commandName: String, lambdaCommandHandler: (Htcmd) -> Unit) {
        // wraps the lambda into a command handler
        val commandHandler = object : HtcmdCommandHandler {
            override fun onCommand(command: Htcmd) {
                lambdaCommandHandler(command)
            }
        }
        commandManager.registerCommandHandler(commandName, commandHandler)
    }

    /**
     * One-way: nothing here clears the flag, and a runnable that is already pending still fires
     * unless cancelled.
     */
    fun disableTimeout() {
        this.disableTimeout = true
    }

    /**
     * onPause passes false to keep isTimeoutPosted, so onResume posts again with the full timeOut
     * rather than the time that was left.
     */
    fun cancelTimeout(clearFlag: Boolean) {
        if (clearFlag) {
            isTimeoutPosted = false
        }
        handler.removeCallbacks(timeOutRunnable)
    }

    /**
     * For blob URLs, the script fetches the blob with XHR and turns it into a data URL with
     * FileReader. It then passes that string to getBase64FromBlobData, which needs
     * injectDownloadPdfFileBlobDataInterface to have run first. Any URL not starting with blob
     * only logs to the console.
     */
    fun injectDownloadBase64StringFromBlobUrl(view: WebView?, blobUrl: String) {
        val javascript = if (blobUrl.startsWith("blob")) {
            //This will be allow for downloading pdf file data from the blob URL Data.
            "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + blobUrl + "', true);" +
                    "xhr.setRequestHeader('Content-type','application/pdf');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobPdf = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobPdf);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "$DOWNLOAD_PDF_FILE_BLOB_DATA.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();"
        } else {
            "javascript: console.log('It is not a Blob URL');"
        }

        view?.loadUrl(javascript)
    }

    fun setWebViewStateListener(listener: StateChangedListener?) {
        this.listener = listener
    }

    fun removeWebViewStateListener() {
        this.listener = null
    }

    /**
     * Removing before adding makes repeated calls replace the earlier bridge object instead of
     * stacking.
     */
    fun injectJavaScriptInterface(view: WebView) {
        if (jsInterfaceEnabled) {
            view.removeJavascriptInterface("jsInterface")
            view.addJavascriptInterface(JavaScriptInterface(), "jsInterface")
        }
    }

    /**
     * Defines window.webkit.messageHandlers.observe.postMessage and forwards it to
     * jsInterface.messageHandlers. Pages that use that path reach messagesFlow only if
     * injectJavaScriptInterface has also been called.
     */
    fun injectMessagesListener(view: WebView) {
        if (jsInterfaceEnabled) {
            val hybridJson = "javascript: window.webkit = {\n" +
                "     \"messageHandlers\":{\n" +
                "         \"observe\":{\n" +
                "             \"postMessage\":function(string){ window.jsInterface.messageHandlers(string); }\n" +
                "         }\n" +
                "     }\n" +
                " };"
            view.loadUrl(hybridJson)
        }
    }

    fun injectPostMessageInterface(webView: WebView) {
        webView.removeJavascriptInterface(WINDOW_POST)
        webView.addJavascriptInterface(JsPostMessageInterface(), WINDOW_POST)
    }

    /**
     * Uses the WebView's context to save the file. Depending on openPdfByDefault, the PDF is
     * either opened or its name is emitted on pdfReadyFlow.
     */
    fun injectDownloadPdfFileBlobDataInterface(
        webView: WebView,
        openPdfByDefault: Boolean
    ) {
        webView.removeJavascriptInterface(DOWNLOAD_PDF_FILE_BLOB_DATA)
        val activity = webView.context
        webView.addJavascriptInterface(
            JsDownloadPdfFileBlobDataInterface(
                context = activity,
                openPdfByDefault = openPdfByDefault,
                onFileCreated = { fileName->
                    pdfReadyFlow.onNext(fileName)
                }
            ),
            DOWNLOAD_PDF_FILE_BLOB_DATA
        )
    }

    /**
     * Strings are passed on unchanged and any other data is JSON.stringify'd, so handleMessage
     * always gets a string. The windowPost bridge must exist, which is done by
     * injectPostMessageInterface.
     */
    open fun addJsPostMessageInterfaceListener(webView: WebView) {
        webView.executeJs(
            """window.addEventListener('message', function(e) {
                var data = e.data;
                if (typeof(data) == "string") {
                    window.$WINDOW_POST.handleMessage(data);
                } else {
                    window.${WINDOW_POST}.handleMessage(JSON.stringify(data)); 
                }
            })"""
        )
    }

    fun canGoBack(webView: WebView): Boolean = webView.canGoBack() && run {
        val history = webView.copyBackForwardList()
        val backNum: Int = history.currentIndex
        var historyCount = 0
        for (i in 0 until backNum) {
            val backItem: WebHistoryItem = history.getItemAtIndex(i)
            if (Uri.parse(backItem.url ?: "").host != null) {
                historyCount++
            }
        }
        historyCount > 0
    }

    /**
     * Steps back one entry without the host filter that canGoBack uses.
     */
    fun goBack(webView: WebView) {
        webView.goBack()
    }

    fun onPause() {
        if (isTimeoutPosted) {
            cancelTimeout(false)
        }
    }

    fun onResume() {
        if (isTimeoutPosted) {
            scheduleTimeout()
        }
    }

    fun cancelTimeout() {
        cancelTimeout(clearFlag = true)
    }

    /**
     * removeCallbacks in cancelTimeout removes every pending post of this runnable, even if
     * scheduleTimeout ran more than once.
     */
    fun scheduleTimeout() {
        if (!disableTimeout) {
            isTimeoutPosted = true
            handler.postDelayed(timeOutRunnable, timeOut)
        }
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    /**
     * The timeout is started before the listener runs, and the webkit shim is injected again on
     * every page start.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.debug(LOG_TAG, "PageStarted $url")
        scheduleTimeout()
        listener?.onPageStarted(view, url, favicon)
        injectMessagesListener(view)
    }

    /**
     * Clearing the flag here stops onResume from posting a timeout for a page that has already
     * finished.
     */
    override fun onPageFinished(view: WebView, url: String) {
        Logger.debug(LOG_TAG, "PageFinished $url")
        cancelTimeout(true)
        listener?.onPageFinished(view, url)
        view.requestFocus()
        pageLoaded = true
    }

    /**
     * Sets the WebView's network-available flag to false, and nothing in this class sets it back.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        Logger.debug(LOG_TAG, "ReceivedError $failingUrl")
        view.setNetworkAvailable(false)
        cancelTimeout(clearFlag = true)
        listener?.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Either proceeds or cancels depending on ignoreSslErrors. In both cases the timeout stops and
     * onPageFinished is reported with view.url, else error.url, else an empty string. pageLoaded
     * is not set on this path.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.debug(LOG_TAG, "ReceivedSslError $error")
        if (ignoreSslErrors) {
            handler.proceed()
        } else {
            handler.cancel()
        }
        cancelTimeout(clearFlag = true)
        // notify the listener that loading has ended
        listener?.onPageFinished(view, view.url ?: error.url ?: "")
    }

    /**
     * Runs shouldOverrideUrl on every resource request, so URLs the adapter accepts run their
     * commands even when loaded as sub-resources. The Boolean result is dropped, and the default
     * response lets the request continue.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest( view: WebView, request: WebResourceRequest): WebResourceResponse? {
        listener?.onInterceptRequest()
        Logger.debug(LOG_TAG, "InterceptRequest method: ${request.method}, url: ${request.url}")
        shouldOverrideUrl(view.context, request.url.toString())
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Because || short-circuits, the listener is asked only when this class's own routing returns
     * false.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.info(LOG_TAG, "shouldOverrideUrlLoading(): $url")
        return shouldOverrideUrl(view.context, url) || (
                listener?.shouldOverrideUrlLoading(view, url) ?: false
            )
    }

    fun shouldOverrideUrl(context: Context, url: String): Boolean {
        Logger.info(LOG_TAG, "shouldOverrideUrl(): $url")
        return when {
            url matches IGNORE_SCHEMES.toRegex() -> true
            else -> {
                val command = htcmdUrlAdapter?.adapt(url)
                command?.run {
                    commandManager.handleCommand(this)
                }
                url.startsWith("htcmd") || command != null ||
                        (!URLUtil.isNetworkUrl(url) && AndroidUtils.handleWebViewScheme(context, url))
            }
        }
    }

    /**
     * One shared instance, so removeCallbacks can find the exact object that postDelayed queued.
     */
    private val timeOutRunnable: Runnable = TimeOutRunnable()

    /**
     * Uses only the adapter path of shouldOverrideUrl. It returns true only when the adapter
     * exists and yields a command, which is then dispatched.
     */
    fun onHtcmd(targetUrl: String): Boolean {
        Logger.debug(LOG_TAG, "onHtcmd: $targetUrl")
        return htcmdUrlAdapter?.adapt(targetUrl)?.run {
            commandManager.handleCommand(this)
            true
        } ?: false
    }

    /**
     * Interface to receive postMessage from web.
     */
    inner class JsPostMessageInterface {
        /**
         * Local function to receive posted message.
         *
         * @param message posted from JavaScript
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun handleMessage(message: String) {
            // Goes through the open messageReceived, so subclasses can change how posted messages
            // are handled.
            messageReceived(message)
        }

        @JavascriptInterface
        fun setIframeTitle(title: String?) {
            // Null titles are dropped, and the listener gets only non-null ones.
            title?.let { listener?.setIframeTitle(it) }
        }
    }

    inner class JavaScriptInterface() {

        @JavascriptInterface
        fun messageHandlers(method: String) {
            Logger.debug(LOG_TAG, "messageHandlers: $method")
            messagesFlow.onNext(method)
        }
    }

    @Throws(JSONException::class)
    open fun messageReceived(message: String) {
        Logger.debug(LOG_TAG, "received message: $message")
        postMessageFlow.onNext(message)
    }

    inner class TimeOutRunnable : Runnable {

        override fun run() {
            // The flag is cleared before the listener is notified, so a later onResume does not
            // post the timeout again.
            isTimeoutPosted = false
            listener?.also {
                it.onPageTimeout()
            }
        }
    }

    inner class JsDownloadPdfFileBlobDataInterface(
        val context: Context,
        val openPdfByDefault: Boolean,
        val onFileCreated: (String) -> Unit
    ) {

        @JavascriptInterface
        @Throws(IOException::class)
        fun getBase64FromBlobData(base64Data: String) {
            // The same fixed name is passed to the copy, to the File built under filesDir, and to
            // onFileCreated.
            val fileName = "bet-receipt.pdf"
            AndroidUtils.copyPDFToInternalMemory(context, base64Data, fileName)
            // When opening by default, nothing is emitted on pdfReadyFlow.
            if (openPdfByDefault) {
                val file = File(context.filesDir, fileName)
                AndroidUtils.openPDFFile(context, file)
            } else {
                onFileCreated(fileName)
            }
        }
    }
}
