package com.bralevo.unified.externalpage

import android.app.Activity
import android.os.Bundle
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

// The work ExternalPagePresenter starts for its page and the page's commands. Each runs in the
// screen's coroutine on the main thread and does its waiting in [context] (the IO dispatcher with
// a Job of its own, so leaving the screen doesn't cut a logout short).

/** The page's address: handed to [onResult], or why it can't be had to [onError]. */
suspend fun fetchPageUrl(
    onError: (Throwable) -> Unit,
    context: CoroutineContext,
    onResult: (String) -> Unit,
    presenter: ExternalPagePresenter
) {
    val url = try {
        withContext(context) { presenter.model.getUrl() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onError(e)
        return
    }
    onResult(url)
}

/** "openWebPage": the page [url] (an address or a page id) is loaded in this screen's web view. */
suspend fun openWebPageInView(
    context: CoroutineContext,
    presenter: ExternalPagePresenter,
    view: ExternalPageContract.View,
    target: ExternalPageContract.View,
    host: ExternalPagePresenter,
    url: String
) {
    resolveUrl(context, host, url)?.let { target.loadUrl(it) }
}

/** "OpenUrlInBrowser": the page [url] (an address or a page id) is opened in the browser. */
suspend fun openPageInBrowser(
    context: CoroutineContext,
    presenter: ExternalPagePresenter,
    view: ExternalPageContract.View,
    navigator: ExternalPageContract.Navigator,
    host: ExternalPagePresenter,
    url: String
) {
    resolveUrl(context, host, url)?.let { navigator.openUrlInBrowser(it) }
}

/** "webpage": the page [url] opens as a page of its own on top of this one. */
suspend fun openWebpageOnTop(
    context: CoroutineContext,
    presenter: ExternalPagePresenter,
    view: ExternalPagePresenter,
    host: ExternalPagePresenter,
    url: String
) {
    resolveUrl(context, host, url)?.let { host.navigator?.openUrl(ExternalPageParams(it), false) }
}

/** "goToExternalPage": the page [pageUrl] (an address or a page id) opens on top of this one. */
fun goToExternalPage(presenter: ExternalPagePresenter, pageUrl: String) {
    presenter.navigator?.openUrl(ExternalPageParams(pageUrl), false)
}

/** "logout": the player is logged out; the login events then move the screen on. */
suspend fun logOutPlayer(context: CoroutineContext, logger: Logger, presenter: ExternalPagePresenter, host: ExternalPagePresenter) {
    try {
        withContext(context) { host.middleLayer.userService.logout() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        logger.e(ExternalPagePresenter.TAG, exception = e)
    }
}

/** The page's session was dropped on the web side: the player is logged out and goes home. */
suspend fun logOutAfterSessionDrop(
    context: CoroutineContext,
    logger: Logger,
    presenter: ExternalPagePresenter,
    host: ExternalPagePresenter
) {
    logOutPlayer(context, logger, presenter, host)
    host.navigator?.goToMainScreen()
}

/** The server's clock for the page's status bar. */
suspend fun loadServerTime(
    context: CoroutineContext,
    presenter: ExternalPagePresenter,
    view: ExternalPagePresenter,
    host: ExternalPagePresenter
) {
    try {
        val offset = withContext(context) { host.middleLayer.umsService.getServerTimeOffset() }
        host.view.showServerTime(offset)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e(ExternalPagePresenter.TAG, exception = e)
    }
}

/**
 * The page asked for a registration through Facebook: the account it gives is logged in by the
 * auto-login screen; a refused registration leaves the page as it was.
 */
suspend fun registerThroughFacebook(
    context: CoroutineContext,
    presenter: ExternalPagePresenter,
    view: ExternalPagePresenter,
    host: ExternalPagePresenter,
    activity: Activity
) {
    try {
        val account = withContext(context) { host.middleLayer.userService.facebookRegistration(activity) }
        host.navigator?.showAutoLogin(account.username, account.password, "", "", Bundle())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e(ExternalPagePresenter.TAG, exception = e)
        host.view.hideProgressView()
    }
}

/** [url] itself, or the address of the page id [url]; null when the id has none. */
private suspend fun resolveUrl(context: CoroutineContext, host: ExternalPagePresenter, url: String): String? {
    if (!Utils.isUrlId(url)) return url
    return try {
        withContext(context) {
            host.middleLayer.getUrls.getUrl(
                url,
                clientTypeParamMap = Utils.clientTypeParamMap(host.middleLayer.repository.licenseeSettings.clientType)
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e(ExternalPagePresenter.TAG, exception = e)
        null
    }
}

/** A page's message flow failed: the error is logged under the screen's [tag], and the screen carries on. */
fun handleFlowError(tag: String, error: Throwable) = Logger.e(tag, exception = error)
