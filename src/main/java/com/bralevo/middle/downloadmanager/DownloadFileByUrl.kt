/*
 * Downloads one URL into a destination file with OkHttp and can resume a partial file. prepare
 * sends a HEAD request that adds the remote length to the owner's total and decides whether
 * resuming is allowed. startDownload then sends a GET, with a Range header when resuming, and
 * opens the streams from its response. The isAppending flag links these two steps. The size and
 * lastUpdate getters send a new HEAD request on every read.
 */
package com.bralevo.middle.downloadmanager

import com.bralevo.unified.utils.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
open class DownloadFileByUrl(url: String, destination: File,
                               protected val httpClient: OkHttpClient) : DownloadFile(url, destination) {
    internal fun cancel() {
        setState(DownloadItem.State.Canceled)
    }

    /**
     * Prefers the Content-Length header; because no default is passed, a non-2xx reply throws
     * HttpException instead of returning a value.
     */
    override val size: Long
        get() = performHeadRequest { response -> response.headers["Content-Length"]?.toLongOrNull() ?: response.body!!.contentLength() }!!

    /**
     * A failed HEAD yields Long.MAX_VALUE and a reply without Last-Modified yields 0.
     * DownloadItemProvider therefore sees the first as newer than a stored date, and the second as
     * no newer than any non-negative one.
     */
    override val lastUpdate: Long
        get() = performHeadRequest(Long.MAX_VALUE) { response ->
            response.headers.getDate("last-modified")?.time ?: 0L
        }!!


    protected open fun createInputStream(response: Response) {
        inputStream = response.body!!.byteStream()
    }

    protected fun createBuilder(): Request.Builder {
        return Request.Builder().url(url)
    }

    @Throws(IOException::class)
    protected fun executeHeadRequest(): Response = httpClient.newCall(createBuilder().head().build()).execute()

    @Throws(IOException::class)
    private fun executeGetRequest(): Response {
        val requestBuilder: Request.Builder = createBuilder().get()
        // length() is 0 when the file is absent, so no Range is sent then; a 1000-byte partial
        // file sends "bytes=1000-", which asks only for the remainder.
        val totalDownloadSize: Long = destination.length()
        if(isAppending && totalDownloadSize > 0) {
            requestBuilder.addHeader("Range", "bytes=$totalDownloadSize-")
        }
        return httpClient.newCall(requestBuilder.build()).execute()
    }

    override val isStarted: Boolean
        get() = inputStream != null && outputStream != null

    /**
     * A non-2xx reply returns defaultValue, or throws HttpException with the status when no
     * default is given; the response is closed on every branch.
     */
    protected fun <T> performHeadRequest(defaultValue: T? = null, handler: (Response) ->T?): T? {
        val response = executeHeadRequest()
        val httpCode = response.code
        return if (response.isSuccessful) {
            response.close()
            handler(response)
        } else {
            if (defaultValue == null) {
                response.close()
                throw HttpException(httpCode)
            }
            response.close()
            defaultValue
        }
    }

    @Throws(FileNotFoundException::class)
    protected fun initializeStreams(response: Response) {
        createInputStream(response)
        initDestination()
    }

    override fun prepare(owner: DownloadItem) {
        super.prepare(owner)
        Logger.d("preparing $url")
        val response: Response
        try {
            response = executeHeadRequest()
            val httpCode = response.code
            when {
                httpCode == 200 -> {
                    // 200 OK
                    var totalBytes: Long = response.body!!.contentLength()
                    // When the body reports 0 bytes the header is tried instead; if it is missing
                    // or not numeric, the error is logged and 0 is added to the total.
                    if (totalBytes == 0L) {
                        try {
                            totalBytes = response.header("Content-Length")!!.toLong()
                        } catch (ex: Exception) {
                            Logger.e("get header Content-Length", ex)
                        }
                    }
                    owner.totalSize += totalBytes
                    // Resuming is kept only if the server accepts byte ranges, the partial file
                    // exists, and the server's Last-Modified is no later than the local file's
                    // time. In that case the bytes already on disk count as downloaded; otherwise
                    // the GET fetches the whole file.
                    if (isAppending) {
                        if ("bytes".equals(response.header("Accept-Ranges"), true) && destination.exists()) {
                            val modifiedDate = destination.lastModified()
                            val serverModifiedDate = response.headers.getDate("last-modified")
                            if(serverModifiedDate != null && modifiedDate >= serverModifiedDate.time) {
                                downloadItem!!.downloadedSize += destination.length()
                            } else {
                                isAppending = false
                            }
                        } else {
                            isAppending = false
                        }
                    } else {
                        isAppending = false
                    }
                }
                else -> {
                    failed(HttpException(httpCode))
                }
            }
        } catch (ex: IOException) {
            Logger.e("checking existing file on server", ex)
            failed(ex)
            return
        }
        try {
            response.close()
        } catch (ex: IOException) {
            Logger.e("closing response", ex)
        }
    }

    override fun startDownload() {
        Logger.d("downloading $url")

        try {
            setState(DownloadItem.State.Downloading)
            // HTTP GET
            val response = executeGetRequest()
            val httpCode = response.code
            when (httpCode) {
                // A 200 reply carries the whole file even if a Range was sent, so appending is
                // switched off.
                200 -> // 200 OK
                    isAppending = false && isAppending
                206 -> {
                    /**Continue download*/
                }
                // The server rejected the requested start offset; with isAppending cleared, the
                // recursive call sends no Range header.
                416 -> {
                    /**Restart download*/
                    response.close()
                    isAppending = false
                    startDownload()
                    return
                }
                else -> {
                    response.close()
                    failed(HttpException(httpCode))
                    return
                }
            }
            // Get Input Stream
            initializeStreams(response)
        } catch (ex: IOException) {
            failed(ex)
        }
    }

}
