/*
 * Fetches a URL with a shared OkHttp client and wraps the result in a WebResourceResponse for a
 * WebView. An Access-Control-Allow-Origin "*" header is added first. Service-worker URLs are first
 * passed through convertUrlForBingoGames, and every URL then gets the game version. Any exception
 * yields null.
 */
package com.bralevo.unified.commons.webkit

import android.webkit.WebResourceResponse
import okhttp3.OkHttpClient
import okhttp3.Request

class OptionsAllowResponse {
    companion object {
        /**
         * One client is shared by all calls; execute() below blocks the calling thread.
         */
        val okHttpClient = OkHttpClient.Builder().build()
        fun build(url: String, version: String, isServiceWorker: Boolean): WebResourceResponse? {
            try {
                var versionedUrl = if (isServiceWorker) {
                    BingoGamesParser.convertUrlForBingoGames(url)
                } else {
                    url
                }
                versionedUrl = BingoGamesParser.addGameVersion(versionedUrl, version)
                // localhost URLs are requested over plain http
                val response = okHttpClient.newCall(Request.Builder().url(if (versionedUrl.contains("localhost:")) versionedUrl.replace("https:","http:") else versionedUrl).build()).execute()
                val headerEntries: MutableMap<String, String> = hashMapOf()
                headerEntries["Access-Control-Allow-Origin"] = "*"

                // A server header under the exact name Access-Control-Allow-Origin overwrites the
                // "*", and a repeated header keeps only its last value.
                response.headers.names().forEach {
                    headerEntries[it] = response.header(it) ?: ""
                }

                // The MIME type defaults to "text/plain" and the encoding to "utf-8" when those
                // headers are absent; the reason phrase is "OK" whatever the status code is.
                val optionsResponse: WebResourceResponse = WebResourceResponse(
                    response.header("content-type", "text/plain"),
                    response.header("content-encoding", "utf-8"),
                    response.code,
                    "OK",
                    headerEntries,
                    response.body?.byteStream()
                )

                return optionsResponse
            } catch (error: Exception) {
                // Network failures and malformed URLs both end here.
                error.printStackTrace()
                return null
            }
        }
    }
}
