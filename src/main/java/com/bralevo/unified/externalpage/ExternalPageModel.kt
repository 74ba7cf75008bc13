/*
 * Builds the address an external web page screen loads and holds small per-page state for the
 * presenter. getUrl takes either the direct url or the urlId, fills in template, analytics and
 * suite placeholders, adds required parameters, sets cookies, reports the address to analytics and
 * finally appends the extra parameters bundle. Both bundles are turned into maps once, when the
 * model is built. The remaining methods forward to the web view client or the repository, or keep
 * the last login command and the stay-on-page flag in memory until the presenter changes them.
 */
package com.bralevo.unified.externalpage

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.urltemplate.UrlTemplate
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.utils.toMap

/**
 * query feeds the URL template and the GetUrls lookup; parameters are only appended as query
 * parameters on the finished address.
 */
class ExternalPageModel(private val context: Context,
                        private val webViewClient: UnifiedWebViewClient,
                        middleLayer: MiddleLayer,
                        override val urlId: String?,
                        private val url: String?,
                        override val currentGame: GameInfo?,
                        query: Bundle?,
                        parameters: Bundle?
) : ExternalPageContract.Model {

    override var backUrl: String? = null
    private val getUrls: GetUrls = middleLayer.getUrls
    private val urlTemplate: UrlTemplate = middleLayer.urlTemplate
    private val cookies: Cookies = middleLayer.cookies
    private val repository: Repository = middleLayer.repository
    private val analytics: Analytics = middleLayer.analytics
    /**
     * Null until storeLastLoginCommand is called; lives only as long as this model.
     */
    private var lastLoginCommand: Htcmd? = null
    /**
     * Starts true and changes only through stayOnPageAfterLogin(value).
     */
    private var stayOnPageAfterLogin: Boolean = true
    private val queryParams: Map<String, String> = query.toMap()
    private val params: Map<String, String> = parameters.toMap()
    private val settings: Settings = middleLayer.settings

    private fun String.addParameters(params: Map<String, String>): String {
        with(Uri.parse(this).buildUpon()) {
            params.forEach {
                appendQueryParameter(it.key, it.value)
            }
            return build().toString()
        }
    }

    /**
     * A non-null url is used in preference to urlId. Throws GetUrlsException with NO_CONNECTION or
     * URL_NOT_AVAILABLE instead of returning an empty address.
     */
    override suspend fun getUrl(): String {
        // The check runs only for a direct, non-asset url; the urlId path is not checked here.
        if (needInternet(url) && !AndroidUtils.hasConnection(context)) {
            throw GetUrls.GetUrlsException(GetUrls.Error.NO_CONNECTION, url)
        }

        var prepareURL = if (url != null) {
            val recoverableURL = urlTemplate.processUrl(null, url, queryParams)
            //apply map url parameters
            SuiteHelper.toMapPage().replacePlaceholders(recoverableURL)
        } else if (!urlId.isNullOrEmpty()) {
            // The address from GetUrls gets its analytics placeholders replaced first; only the
            // "krise" id also goes through SuiteHelper.
            replaceUrlParametersWithAnalyticsData(urlId, getUrls.getUrl(urlId, queryParams)).let {
                //SuiteHelper kriseName section
                when (urlId) {
                    "krise" -> SuiteHelper.replacePlaceholders(it)
                    else -> it
                }
            }
        } else {
            // Reached when url is null and urlId is null or empty.
            throw GetUrls.GetUrlsException(GetUrls.Error.URL_NOT_AVAILABLE, urlId)
        }

        // Required parameters are added before the cookie and analytics steps, so both see the
        // same address, while the bundle parameters come after and appear in neither.
        prepareURL = repository.urlsConfig.addRequiredParams(prepareURL)
        // Runs for the direct url too, with a null urlId.
        cookies.addCookieForUrlId(urlId, prepareURL)
        if (urlId != null) {
            analytics.sendUrlEvent(urlId, prepareURL)
        }
        return prepareURL.addParameters(params)
    }

    /**
     * Asset URLs load from the app package, so they need no connection; a null url is left to the
     * urlId path.
     */
    private fun needInternet(url: String?): Boolean {
        return url != null && !URLUtil.isAssetUrl(url)
    }

    private fun replaceUrlParametersWithAnalyticsData(urlId: String?, url: String) = analytics.replaceUrlParameters(urlId, url)

    override fun openInExternalBrowser(): Boolean {
        // Both the deposit check for this urlId and the licensee's external cashier setting must
        // hold.
        return getUrls.isDepositUrl(urlId) && repository.configs.licenseeSettings.isExternalCashier
    }

    override fun isOpenCashierAfterSignUp(): Boolean {
        return repository.licenseeSettings.isOpenCashierAfterSignUp
    }

    override fun registerHtcmdCommandHandler(commandName: String, commandHandler: HtcmdCommandHandler) {
        // The web view client keeps the handler registry; this model adds no state of its own.
        webViewClient.registerHtcmdCommandHandler(commandName, commandHandler)
    }

    override fun unregisterHtcmdCommandHandler(handler: HtcmdCommandHandler) {
        webViewClient.unregisterHtcmdCommandHandler(handler)
    }

    override fun storeLastLoginCommand(command: Htcmd) {
        // Overwrites any earlier command.
        lastLoginCommand = command
    }

    override fun lastLoginCommand(): Htcmd? {
        return lastLoginCommand
    }

    override fun stayOnPageAfterLogin(): Boolean = stayOnPageAfterLogin

    override fun stayOnPageAfterLogin(value: Boolean) {
        this.stayOnPageAfterLogin = value
    }

    /** The page made a request: the cookies it set are kept for the next pages. */
    fun handleInterceptRequest(view: ExternalPageContract.View) {
        cookies.sync()
    }

    /** The page's frame named itself: the name is the screen's title unless one was given. */
    fun updateIframeTitle(view: ExternalPageContract.View, title: String) {
        view.setTitle(title)
    }
}
