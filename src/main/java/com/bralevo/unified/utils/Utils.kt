/*
 * Shared helpers that turn page ids or raw links into final URLs and open them in a WebView, a
 * custom tab or an external browser. The main path runs through openUrlWithMode. An id is resolved
 * through GetUrls on a coroutine and fed back into the same method. A full URL has its
 * openinbrowser/openIn parameters removed and its clienttype parameter rewritten, then goes to the
 * mode those parameters asked for. Client-type values depend on the last scope recorded by
 * FragmentScopeHelper, so the same call can build different URLs after a casino/sports switch.
 * Other helpers format dates and sizes, build download targets under filesDir and override density
 * for listed device models.
 */
package com.bralevo.unified.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadItemProvider
import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.config.UrlsMapping.OpenMode
import com.bralevo.unified.BaseActivity
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.analytics.SimpleStatistics
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.commons.model.ClientType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.HtcmdMitIdAuthHandler
import com.bralevo.unified.notifications.ServerNotificationBlocker
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import java.io.File
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Utils {

    const val HTTP_PREFIX = "http://"
    const val HTTPS_PREFIX = "https://"
    const val FILE_PREFIX = "file://"
    const val SLOT_CATEGORY_INDICATOR = "slot"

    @JvmField
    val fixedDensityDpiMap: Map<String, Int> = hashMapOf(
        "Nexus 5X" to 480,
        "Nexus 6P" to 640,
        "Lenovo A850+" to 290,
        "Pixel" to 500,
        "Pixel XL" to 664,
        "Pixel C" to 300,
        "MI NOTE LTE" to 480,
        "SM-N910H" to 664
    )

    /**
     * Gives a single entry under "clienttypeURL", or an empty map when getClientCurrentType yields
     * null; GetUrls.getUrl receives it as clientTypeParamMap.
     */
    fun clientTypeParamMap(clientType: ClientType): Map<String, String> {
        val clientTypeValue = getClientCurrentType(clientType)
        return if(clientTypeValue != null) mapOf("clienttypeURL" to clientTypeValue) else emptyMap()
    }

    fun cutOpenConfiguration(url: String): String {
        return try{
            val uri = Uri.parse(url)
            if (uri.queryParameterNames.contains("openinbrowser")
                    || uri.queryParameterNames.contains("openIn")
                    ) {

                uri.run {
                    // The fold starts from a builder with the query cleared and re-appends each
                    // kept name once with its first value, so "x=1&x=2" comes out as "x=1".
                    queryParameterNames.fold(buildUpon().clearQuery()) { builder, name ->
                        if (name != "openinbrowser" && name != "openIn")
                            builder.appendQueryParameter(name, getQueryParameter(name))
                        else builder
                    }
                }.build().toString()
            }else{
                url
            }
        }catch (e: Exception){
            Logger.error(e.message.orEmpty(), e)
            url
        }
    }

    /**
     * This method used to fix incorrect densityDpi for some devices
     * */
    fun fixDensityDpi(context: Context) {
        val buildModel = Build.MODEL
        if (fixedDensityDpiMap.containsKey(buildModel)) {
            val resources = context.resources
            val configuration = resources.configuration
            // The !! cannot fail because containsKey was checked just above; the change applies to
            // this context's Resources object.
            configuration.densityDpi = fixedDensityDpiMap[buildModel]!!
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun formatDate(date: String): String {
        // The Date(String) constructor throws IllegalArgumentException on text it cannot parse.
        // The result uses the device's default time zone and locale.
        val serverDate = Date(date)
        return SimpleDateFormat("yyyy-MM-dd").format(serverDate)
    }

    /**
     * This method used to format file size in past to accepted format
     * @param bytes size in bytes
     * @return formatted value with Mb
     * */
    fun formatFileSize(bytes: Long): String {
        // Divides by 1024 twice, so 1572864 bytes gives 1.5 and "1.50 MB"; the decimal separator
        // follows the default locale.
        val megaBytes = bytes / 1024.0 / 1024.0
        return DecimalFormat("0.00").format(megaBytes) + " MB"
    }

    /**
     * The casino or sports parameter is used only when the flag is enabled and the last scope
     * matches; every other case falls back to defaultValue.
     */
    fun getClientCurrentType(clientType: ClientType): String?{
        val lastScope = FragmentScopeHelper.getLastScope()
        return when {
            lastScope == FragmentScope.CASINO && clientType.enabled -> clientType.casinoParam
            lastScope == FragmentScope.SPORTS && clientType.enabled -> clientType.sportsParam
            else -> clientType.defaultValue
        }
    }


    fun getDownloadItemForPdfJs(context: Context, url: String): DownloadItem {
        val filesDir = context.filesDir
        // File joins the child onto filesDir even with the leading slash, giving
        // filesDir/lib/pdfJs.
        val destinationFolder = File(filesDir, "/lib/pdfJs")
        return DownloadItemProvider.instance.forSimpleUrl(url, destinationFolder)
    }

    fun getDownloadItemForPromotions(context: Context, promotionItem: PromotionItem): DownloadItem {
        val filesDir = context.filesDir
        // Both actionData and its url must be non-null, and the URL needs a last path segment, or
        // !! throws. A link ending in "/summer.zip" is stored under promotions/summer.zip.
        val uri = Uri.parse(promotionItem.actionData?.url!!)
        val destinationFolder = File(filesDir, "/promotions/${uri.lastPathSegment!!}")
        return DownloadItemProvider.instance.forSimpleUrl(promotionItem.actionData?.url!!, destinationFolder)
    }

    /**
     * @return Last login server date in format defined in header
     * @param context
     * @param loginDate server formatted date
     * @param repository current repository instance according MiddleLayer
     * @param offsetFromCurrentTimezone difference between local time and server time
     * in milliseconds
     * */
    fun getLastLoginDateInServerTimezone(context: Context, loginDate: String?,
                                         repository: Repository, offsetFromCurrentTimezone: Long): String {
        // Null, blank or unparsable input, and any exception while reading settings or formatting,
        // all yield an empty string.
        return loginDate?.run {
            if(isNotBlank()) {
                try {
                    val appLocale = context.getAppLangLocale()
                    val lastLoginSettings = repository.licenseeSettings.lastLogin
                    val expectedFormat = lastLoginSettings.headerTimeFormat
                    val responseTimeFormat = lastLoginSettings.responseTimeFormat
                    val serverTimeZone = lastLoginSettings.responseTimeZone

                    val uagEventsPattern = SimpleDateFormat(responseTimeFormat, appLocale)
                    uagEventsPattern.timeZone = TimeZone.getTimeZone(serverTimeZone)

                    // The text is parsed as an instant in the server zone, moved back by the
                    // offset and formatted in headerTimeFormat with the device's default zone. An
                    // offset of 3600000 shows a time one hour earlier.
                    uagEventsPattern.parse(this)?.run {
                        time = time - offsetFromCurrentTimezone
                        SimpleDateFormat(expectedFormat, appLocale).format(this)
                    }.orEmpty()
                } catch (e: Exception) {
                    ""
                }
            }else{
                ""
            }
        }.orEmpty()
    }

    fun getStatistics(context: Context): SimpleStatistics? {
        // Finds the Activity behind the context and reads statistics from its LobbyApplication.
        // The result is null when no Activity is found or middleLayer is null.
        val application = AndroidUtils.getContextActivity(context)?.application as LobbyApplication?
        return application?.middleLayer?.statistics
    }

    /**
     * The address of the page id [placeHolderUrl] for the licensee's client type; when the id has
     * none, the failure is logged and the id itself comes back.
     */
    suspend fun getUrlById(placeHolderUrl: String, middleLayer: MiddleLayer, context: Context, logger: Logger): String =
        try {
            middleLayer.getUrls.getUrl(placeHolderUrl, clientTypeParamMap = clientTypeParamMap(middleLayer.repository.licenseeSettings.clientType))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates and is not turned into the
            // placeholder fallback.
            throw e
        } catch (e: Exception) {
            logger.e(context.javaClass.simpleName, exception = e)
            placeHolderUrl
        }

    fun handleRelativeUrl(url: String?, baseUrl: String?): String? {
        var result = url
        if (!url.isNullOrEmpty() && !baseUrl.isNullOrEmpty()
                && !result.isNullOrEmpty() && !result.startsWith(HTTP_PREFIX) && !result.startsWith(HTTPS_PREFIX)) {
            while (result != null && result.startsWith("/")) {
                result = result.substring(1)
            }
            val parsedUrlMapping = Uri.parse(baseUrl)
            // appendEncodedPath keeps the remaining text as given, so any query or "%" escapes
            // inside it are not encoded again.
            result = Uri.Builder()
                    .scheme(parsedUrlMapping.scheme)
                    .authority(parsedUrlMapping.host)
                    .appendEncodedPath(result)
                    .build().toString()
        }
        return result
    }

    fun isRawResourceExist(context: Context?, name: String, defType: String, packageName: String): Boolean{
        // getIdentifier returns 0 when no resource has that name and type.
        return context != null && context.resources.getIdentifier(name, defType, packageName) != 0
    }

    fun isSlotGame(gameInfo: LobbyGameInfo?): Boolean{
        // True if any non-empty category contains "slot" after lowercase(), which uses
        // Locale.ROOT; "Video Slots" matches. A null game or category list gives false.
        return gameInfo?.categories?.let {
            it.find { category ->
                if (TextUtils.isEmpty(category)){
                    false
                } else
                    category.lowercase().contains(SLOT_CATEGORY_INDICATOR)
            } != null
        }?: false
    }

    fun isUrlId(url: String?): Boolean{
        return  url != null && !url.startsWith(HTTP_PREFIX) &&
                !url.startsWith(HTTPS_PREFIX) && !url.startsWith(FILE_PREFIX)

    }

    /**
     * Method load url in CustomTab. For MitID urls whose redirect scheme can't be handled
     * by exactly one app, the error script is passed to [mitIdErrorHandler] instead
     */
    fun loadUrlInCustomTab(context: Context, url: String,
                           mitIdErrorHandler: (error: String) -> Unit){
        val redirectUri = HtcmdMitIdAuthHandler.getRedirectUri(url)
        if (!redirectUri.isNullOrBlank() && !HtcmdMitIdAuthHandler.onlyOneIntentCanHandleScheme(redirectUri, context)) {
            mitIdErrorHandler(HtcmdMitIdAuthHandler.makeDefaultErrorJS())
        } else {
            // The three-argument overload is used, so the reported page name is the URL itself.
            loadUrlInCustomTab(context, url)
        }
    }

    /**
     * openinbrowser=true wins over openIn; values are compared case-sensitively, so
     * "openIn=customTab" gives CustomTab while "openIn=webview" or no parameter gives WebView.
     */
    fun obtainUrlOpenMode(url: String): OpenMode{
        return try{
            val uri = Uri.parse(url)
            when {
                uri.getQueryParameter("openinbrowser") == "true" -> OpenMode.Browser
                uri.getQueryParameter("openIn") == "browser" -> OpenMode.Browser
                uri.getQueryParameter("openIn") == "customTab" -> OpenMode.CustomTab
                else -> OpenMode.WebView
            }
        }catch (e: Exception){
            Logger.error("[WEBLINK] Error on parse Open Mode from Url $url")
            OpenMode.WebView
        }
    }

    @SuppressLint("CheckResult")
    fun openRegistrationWithMode(context: Context, middleLayer: MiddleLayer,
                                 openNative: (url: String, scope: FragmentScope?, screenName: String) -> Any){
        // Resolves the registration id off the main thread, then hands the result to
        // openUrlWithMode with no explicit mode. The mode therefore comes from the URL's own
        // parameters, and the URL mapping is used as the screen name.
        uiScopeNonCancelable.launch {
            try {
                // Adding a new Job() gives the block its own job, so cancelling the launched
                // coroutine does not cancel the lookup.
                val registrationUrl = withContext(Dispatchers.IO + Job()){
                    middleLayer.getUrls.getUrl(UrlType.REGISTRATION.id, emptyMap(), emptyMap())
                }
                val urlsProvider = middleLayer.getUrls
                val clientType = middleLayer.repository.licenseeSettings.clientType
                val urlMapping = middleLayer.getUrls.getUrlMapping(UrlType.REGISTRATION.id, false)
                openUrlWithMode(
                    context = context,
                    getUrls = urlsProvider,
                    rawUrl = registrationUrl,
                    clientType = clientType,
                    openMode = null,
                    screenNameForUrl = urlMapping,
                    openNative = openNative
                )
            }catch (e: Throwable){
                // Cancellation is wrapped with a message naming a class taken from the current
                // stack before logging; other throwables are logged unchanged.
                val error = if (e is CancellationException) {
                    CancellationException("Cancellation of ${Thread.currentThread().stackTrace[2].className}", e)
                } else e
                Logger.error(error.message.orEmpty(), error)
            }
        }
    }

    fun openUrlWithMode(context: Context, getUrls: GetUrls? = null,
                        rawUrl: String, clientType: ClientType,
                        openMode: OpenMode? = null, withScope: FragmentScope? = null,
                        screenNameForUrl: String = rawUrl,
                        params: Map<String, String> = emptyMap(),
                        openNative: (url: String, scope: FragmentScope?, screenName: String) -> Any = { url, scope, _ ->
                            AndroidUtils.openUrlInWebView(context, url, false,
                                scope = scope, simpleStatistics = getStatistics(context))
                        }){
        // With a BaseActivity that reports no connection, the method returns without opening
        // anything; other contexts skip this check.
        if (context is BaseActivity && !context.checkConnection()){
            return
        }
        val isId = isUrlId(rawUrl)
        // An id arriving with a null getUrls falls through to the else branch and is handled as a
        // full URL.
        if (isId && getUrls != null) {
            Logger.event("[WEBLINK] Open parsed from id param url, id: [$rawUrl]")
            getUrls.getUrlMapping(rawUrl)
            uiScopeNonCancelable.launch {
                try {
                    val constructedUrl = withContext(Dispatchers.IO + Job()){
                        getUrls.getUrl(url = rawUrl, params = params, clientTypeParamMap = clientTypeParamMap(clientType))
                    }
                    // Re-enters with the resolved URL and passes the id's scope and mapping as the
                    // scope and screen name. The caller's openMode, params and openNative are
                    // kept.
                    openUrlWithMode(
                        context, getUrls, constructedUrl,
                        clientType, openMode, getUrls.getScopeForUrl(rawUrl),
                        getUrls.getUrlMapping(rawUrl), params, openNative
                    )
                } catch (e: Throwable) {
                    val error = if (e is CancellationException) {
                        CancellationException(
                            "Cancellation of ${Thread.currentThread().stackTrace[2].className}",
                            e
                        )
                    } else e
                    Logger.error(error.message.orEmpty(), error)
                }
            }
        } else {
            val cutOpenModeUrl = cutOpenConfiguration(rawUrl)
            val finalUrl = replaceClientTypeParam(cutOpenModeUrl, clientType)
            // The mode is read from rawUrl because finalUrl has already lost the
            // openinbrowser/openIn parameters; an explicit openMode overrides both.
            when (openMode ?: obtainUrlOpenMode(rawUrl)) {
                // This calls the three-argument overload directly, so no MitID redirect check
                // happens on this path.
                OpenMode.CustomTab -> loadUrlInCustomTab(context, finalUrl, screenNameForUrl)
                OpenMode.Browser -> {
                    AndroidUtils.openUrlInExternalBrowser(context, finalUrl, screenNameForUrl, getStatistics(context))
                }
                OpenMode.WebView -> openNative(finalUrl, withScope, screenNameForUrl)
                else -> Unit
            }
        }
    }

    /**
     * Acts only when a clienttype parameter exists. The parameter is moved to the end with the
     * value for the current scope, or removed if that value is null. "?a=1&clienttype=x" in an
     * enabled CASINO scope becomes "?a=1&clienttype=" plus casinoParam.
     */
    fun replaceClientTypeParam(url: String, clientType: ClientType): String{
        val uri = Uri.parse(url)
        var result = url
        if (uri.getQueryParameter("clienttype") != null){
            val toReplace = uri.run {
                queryParameterNames.fold(buildUpon().clearQuery()) { builder, name ->
                    if (name != "clienttype")
                        builder.appendQueryParameter(name, getQueryParameter(name))
                    else builder
                }
            }.run {
                val clientTypeParam = getClientCurrentType(clientType)
                clientTypeParam?.let {
                    appendQueryParameter("clienttype", it).build().toString()
                } ?: this.build().toString()
            }
            result = toReplace
        }
        return result
    }

    /**
     * Reports pageName to statistics as a "web_page_custom_tab" screen before launching. Only an
     * Activity context opens the tab for a result with request code 513; other contexts use
     * launchUrl.
     */
    fun loadUrlInCustomTab(context: Context, url: String, pageName: String = url){
        val customTabsBuilder = CustomTabsIntent.Builder()
        // The toolbar takes its colour from the splash screen background resource.
        customTabsBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.splash_screen_background_color))
        val customTabsIntent = customTabsBuilder.build()
        getStatistics(context)?.onScreenOpened("web_page_custom_tab", pageName)
        if (context is Activity) {
            // This branch launches the URL as given for a result. Bonus messages and reality checks
            // are blocked after the tab starts, and nothing in this method clears the flag.
            customTabsIntent.intent.data = Uri.parse(url)
            context.startActivityForResult(customTabsIntent.intent, 513)
            ServerNotificationBlocker.bonusMessagesAndRealityCheckBlocked = true
        } else {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        }
    }
}
