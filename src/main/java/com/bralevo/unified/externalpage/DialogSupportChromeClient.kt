/*
 * Hosts pages that a page opens as new windows: onCreateWindow builds a child WebView, adds it to
 * popupWebViewContainer and hands it to the engine through the WebViewTransport message. Each
 * child gets its own nested client of this class. Popups opened from a popup are therefore built
 * the same way in the same container, and the chain of clients follows the chain of windows.
 * goBack works from the innermost popup outward: the deepest open popup first steps back through
 * its history, then is removed. removeSelf and onCloseWindow tear a popup down and null
 * popupWebView, which is what canGoBack reports. Console output is logged as a fixed text and
 * marked handled.
 */
package com.bralevo.unified.externalpage

import android.annotation.SuppressLint
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bralevo.unified.utils.Logger

open class DialogSupportChromeClient(
    private val popupWebViewContainer: ViewGroup,
    private val webViewClient: WebViewClient? = null
) : WebChromeClient(), NavigableChromeClient {

    /**
     * Client installed on the current popup; goBack hands off to it first while it reports a popup
     * of its own.
     */
    private var chromeClient: DialogSupportChromeClient? = null

    /**
     * Non-null only from onCreateWindow until removeSelf; outside code can read it but not set it.
     */
    var popupWebView: WebView? = null
        private set

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateWindow(
        webView: WebView, isDialog: Boolean,
        isUserGesture: Boolean, resultMsg: Message
    ): Boolean {
        popupWebView = WebView(webView.context.applicationContext).apply {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            // The popup reuses the optional WebViewClient given to this client; when none was
            // given it keeps the WebView default.
            this@DialogSupportChromeClient.webViewClient?.let { webViewClient = it }
            // The nested client shares the container and WebViewClient, so windows opened from
            // this popup go through this same onCreateWindow logic.
            chromeClient = object : DialogSupportChromeClient(popupWebViewContainer, this@DialogSupportChromeClient.webViewClient) {
                override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
                    onConsoleMessageRecieved(message, lineNumber, sourceID)
                }

                fun onConsoleMessageRecieved(message: String, lineNumber: Int, sourceID: String) {
                    Logger.d("console")
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    onConsoleMessageRecieved(
                        consoleMessage.message(),
                        consoleMessage.lineNumber(),
                        consoleMessage.sourceId()
                    )
                    return true
                }

                override fun onCloseWindow(window: WebView) {
                    // When the popup page closes itself, this nested client receives the outer
                    // popupWebView, so the outer client removes it; any other window falls through
                    // to the base handling.
                    if (window == this@DialogSupportChromeClient.popupWebView)
                        this@DialogSupportChromeClient.removeSelf()
                    else
                        super.onCloseWindow(window)
                }
            }
            webChromeClient = chromeClient
            settings.javaScriptEnabled = true
            settings.savePassword = false
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }.also {
            popupWebViewContainer.addView(it)
        }

        (resultMsg.obj as WebView.WebViewTransport).webView = popupWebView
        // The transport must hold the new WebView before the message is sent, because sending it
        // lets the engine load the requested page into that view.
        resultMsg.sendToTarget()

        // Returning true tells WebView that a window was created for the request.
        return true
    }

    override fun goBack() {
        // Example with outer, popup A and popup B: outer's nested client reports B, so B goes back
        // or is removed before A is touched.
        if (chromeClient?.canGoBack() == true){
            chromeClient?.goBack()
        } else if (popupWebView?.canGoBack() == true) {
            popupWebView?.goBack()
        } else {
            removeSelf()
        }
    }

    override fun onCloseWindow(window: WebView) {
        if (window == popupWebView)
            removeSelf()
    }

    fun removeSelf() {
        // Hides, detaches and destroys the view, then clears the reference, after which canGoBack
        // returns false.
        popupWebView?.visibility = View.GONE
        popupWebViewContainer.removeView(popupWebView)
        popupWebView?.destroy()
        popupWebView = null
    }

    override fun canGoBack(): Boolean {
        return popupWebView != null
    }

    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
        onConsoleMessageRecieved(message, lineNumber, sourceID)
    }

    private fun onConsoleMessageRecieved(message: String, lineNumber: Int, sourceID: String) {
        Logger.d("console")
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Only the fixed text "console" is logged; the message, line and source are dropped, and
        // returning true marks the message handled.
        onConsoleMessageRecieved(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId())
        return true
    }
}
