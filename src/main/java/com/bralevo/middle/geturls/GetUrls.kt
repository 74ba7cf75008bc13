package com.bralevo.middle.geturls

import com.bralevo.unified.commons.fragmentscope.FragmentScope

/**
 * The licensee's page URLs by id ("deposit", "support", ...), built from the URLs configuration.
 * A raw id may carry parameters as a query ("support?topic=faq"): they fill the URL's placeholders
 * of the same names, and "scope" names the part of the lobby the page belongs to.
 */
interface GetUrls {

    /**
     * The URL of the page [url] (a raw id): its configured template with the placeholders of
     * [clientTypeParamMap] put first (their values may be placeholders themselves), then those of
     * the id's parameters and of [params], then the session's own; its host is the super domain
     * in use. Throws [GetUrlsException] when the id has no URL.
     */
    suspend fun getUrl(
        url: String,
        params: Map<String, String> = emptyMap(),
        clientTypeParamMap: Map<String, String> = emptyMap()
    ): String

    /** The id of the raw id [urlId] (its parameters left out), keeping them for it unless [storeParameters] is false. */
    fun getUrlMapping(urlId: String, storeParameters: Boolean = true): String

    /** The part of the lobby the raw id [urlId] names, if it names one. */
    fun getScopeForUrl(urlId: String): FragmentScope?

    /** True when [url] is the deposit page's id or its URL. */
    fun isDepositUrl(url: String?): Boolean

    /** Builds the URLs of the predefined pages for the current session. Needs the connection. */
    suspend fun loadPredefinedUrls()

    /** Takes the URLs of the loaded configuration. */
    suspend fun loadConfigurableUrls()

    enum class Error {
        NO_CONNECTION,
        URL_NOT_AVAILABLE
    }

    class GetUrlsException(val error: Error, val url: String?) : Exception("$error: $url")
}
