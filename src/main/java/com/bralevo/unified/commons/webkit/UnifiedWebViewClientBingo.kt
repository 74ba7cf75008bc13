/*
 * Runs bingo games in a WebView by adding a window.webkit.messageHandlers shim to the page. The
 * shim posts "bingoEvent;action;json" strings, and this client turns them into native callbacks.
 * It then writes the results of prepareBundle (progress, completion or error) back into the page
 * as javascript: URLs. Whether the game is a bingo slot is read from gameInfo once, at
 * construction. That choice picks the game-name parser for prepareBundle, decides whether the
 * service worker is set up, and sets the flag given to OptionsAllowResponse for localhost
 * requests.
 */
package com.bralevo.unified.commons.webkit

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.utils.Logger

import org.json.JSONObject

class UnifiedWebViewClientBingo(
    val htcmdUrlAdapter: HtcmdUrlAdapter?,
    jsInterfaceEnabled: Boolean,
    val gameInfo: GameInfo,
    val gameVersion: String,
    private val checkGameState: ((String) -> Unit),
    private val exitGame: (() -> Unit),
    private val openUrl: (String) -> Unit,
) : UnifiedWebViewClient(htcmdUrlAdapter, jsInterfaceEnabled) {

    companion object {
        const val LOCALHOST = "localhost"
    }

    /**
     * Holds the JSON from the latest prepareBundle message, and each new one replaces it; before
     * any arrives, bundleNameLiteral quotes the text "null".
     */
    private var currentJsonObject: JSONObject? = null
    private var isBingoSlotGame: Boolean =
        (gameInfo.gameTechnology == GameInfo.GameTechnology.BINGO_SLOTS.value)

    init {
        // The service worker is set up only for non-slot games, once each time a client is built.
        if (!isBingoSlotGame) ServiceWorkerUtils.initServiceWorker(gameVersion)
    }

    override fun addJsPostMessageInterfaceListener(webView: WebView) {
        super.addJsPostMessageInterfaceListener(webView)
        addBingoHandlers(webView)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        Logger.d { "Page redirected to $url" }
        // When shouldOverrideUrl handles the URL, the base history update is skipped.
        if (shouldOverrideUrl(view.context, url)) return
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    private fun handleOpenInAction(url: String?) {
        if (url == null) return
        // A URL that the adapter turns into a command goes to commandManager; otherwise openUrl
        // gets it, and that includes the case with no adapter.
        val command = htcmdUrlAdapter?.adapt(url)
        if (command != null) commandManager.handleCommand(command)
        else openUrl(url)
    }

    override fun messageReceived(message: String) {
        Logger.d { "bingo web view engine message: $message" }
        // For "bingoEvent;prepareBundle;{...}", parts[1] is "prepareBundle"; a message with no
        // ";", such as the bare JSON the shim posts second, is ignored.
        val parts = message.split(";")
        if (parts.size > 1) {
            if (isBingoSlotGame) parseForBingoSlots(parts[1], message)
            else parseForBingoLobby(parts[1], message)
        }
    }

    private fun parseForBingoLobby(action: String, message: String) {
        // Actions not listed here, such as getSDKVersion or the out-of-date warnings, fall through
        // and do nothing.
        when (action) {
            "openInBrowser" -> {
                // With limit = 3, any ";" inside the JSON stays in the third part, so the payload
                // is parsed whole.
                handleOpenInAction(JSONObject(message.split(";", limit = 3)[2]).getString("url"))
            }
            "exitBingoApp" -> exitGame()
            "prepareBundle" -> {
                val jsonObject = JSONObject(message.split(";", limit = 3)[2])
                currentJsonObject = jsonObject
                // The lobby passes the name from the parser without SA, and the slot branch uses
                // the with-SA form.
                checkGameState.invoke(
                    BingoGamesParser.getBingoNameFromPathNameWithoutSA(
                        jsonObject
                    )
                )
            }
        }
    }

    /**
     * Slots also react to closeGame, which the lobby branch ignores.
     */
    private fun parseForBingoSlots(action: String, message: String) {
        when (action) {
            "closeGame" -> exitGame()
            "exitBingoApp" -> exitGame()
            "prepareBundle" -> {
                val jsonObject = JSONObject(message.split(";", limit = 3)[2])
                currentJsonObject = jsonObject
                checkGameState.invoke(
                    BingoGamesParser.getBingoNameFromPathNameWithSA(
                        jsonObject
                    )
                )
            }
            "openInBrowser" -> {
                handleOpenInAction(JSONObject(message.split(";", limit = 3)[2]).getString("url"))
            }
        }
    }

    fun sendPrepareBundleError(webView: WebView) {
        val jsFunction = """
            javascript:bralevoBingo.prepareBundleError(${bundleNameLiteral()}, '');
        """.trimIndent()
        Logger.d { "Call $jsFunction at ${Thread.currentThread().name}" }
        // post queues loadUrl on the WebView's own thread, so these send methods can be called
        // from a background thread, as the log of the thread name shows.
        webView.post {
            webView.loadUrl(jsFunction)
        }
    }

    fun sendPrepareBundleResponse(webView: WebView) {
        val jsFunction = """
            javascript:bralevoBingo.prepareBundleComplete(${bundleNameLiteral()}, '8080');
        """.trimIndent()
        webView.post { webView.loadUrl(jsFunction) }
    }

    fun sendProgressResponse(webView: WebView, progress: Int) {
        val jsFunction = """
            javascript:bralevoBingo.prepareBundleProgress(${bundleNameLiteral()}, new Number('$progress'));
        """.trimIndent()
        webView.post {
            webView.loadUrl(jsFunction)
        }
    }

    // Bundle name as a JavaScript string literal, with '%' kept literal inside a javascript: URL
    private fun bundleNameLiteral(): String =
        JSONObject.quote(currentJsonObject?.getString("bundleName").toString()).replace("%", "%25")

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        // Any URL that contains "localhost" anywhere, not only in the host, gets a local
        // OptionsAllowResponse and never reaches the base client. The slot flag is the only
        // difference between the two branches, and only slot requests are logged.
        if (url.contains(LOCALHOST)) {
            val response =
                if (isBingoSlotGame) {
                    Logger.d { "${request.method} ${request.url}" }
                    OptionsAllowResponse.build(request.url.toString(), gameVersion, true)
                }
                else OptionsAllowResponse.build(request.url.toString(), gameVersion, false)
            return response
        }
        return super.shouldInterceptRequest(view, request)
    }

    // Exposes window.webkit.messageHandlers that forward bingo events to the native bridge
    private fun addBingoHandlers(webView: WebView) {
        // The handlers for prepareBundle and openInBrowser put the data into the "bingoEvent"
        // header itself, which the parsers need because they read part 2. The other handlers send
        // a two-part header and then the data as a separate message, which messageReceived drops.
        webView.evaluateJavascript("""window.webkit = {
"messageHandlers":{
"getSDKVersion":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;getSDKVersion');
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"prepareBundle":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;prepareBundle;' + JSON.stringify(data));
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"openInBrowser":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;openInBrowser;'+ JSON.stringify(data));
}
},
"closeGame":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;closeGame');
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"exitBingoApp":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;exitBingoApp');
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"bralevoBingoDetection":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;bralevoBingoDetection');
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"bundleOutOfDateWarning":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;bundleOutOfDateWarning');
    window.windowPost.handleMessage(JSON.stringify(data));
}
},
"bundleCriticallyOutOfDateWarning":{
"postMessage":function(data){
    window.windowPost.handleMessage('bingoEvent;bundleCriticallyOutOfDateWarning');
    window.windowPost.handleMessage(JSON.stringify(data));
}
}
}
};""", null)
    }
}
