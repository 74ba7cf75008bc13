package com.bralevo.unified

import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

suspend fun <A : BaseActivity> Logger.openImsPageBody(
    activity: A,
    title: String,
    urlType: UrlType,
    coroutineContext: CoroutineContext
) {
    try {
        // Only the URL request runs on the given context; the open call below resumes on the
        // caller's context.
        val urlToOpen = withContext(coroutineContext) {
            with(activity) { openImsPageRequest(urlType) }
        }

        // Skipped when the request throws, so nothing is opened and only a cancellation reaches the caller.
        Utils.openUrlWithMode(
            context = activity,
            getUrls = activity.middleLayer.getUrls,
            rawUrl = urlToOpen,
            clientType = activity.middleLayer.repository.licenseeSettings.clientType,
            openNative = OpenImsPageCallback(activity, title)
        )
    } catch (e: Throwable) {
        // Errors are swallowed; a cancellation is rethrown wrapped in a new exception
        if (e is CancellationException) {
            throw kotlinx.coroutines.CancellationException(
                "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                e
            )
        }
    }
}
