package com.bralevo.middle.geturls

import com.bralevo.middle.data.Repository
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.network.Network
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.urltemplate.UrlTemplate
import com.bralevo.prefs.MultiProcessPrefsDB
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.fragmentscope.FragmentScope
import com.bralevo.unified.utils.Logger

/**
 * Keeps the configured URLs, and the predefined pages' URLs built for the session, in [prefs], where
 * the games' process reads them too.
 */
class GetUrlsImpl(
    private val network: Network,
    private val repository: Repository,
    private val urlTemplate: UrlTemplate,
    private val multiDomain: MultiDomain,
    private val urlIdParameterStore: UrlIdParameterStore,
    private val prefs: MultiProcessPrefsDB,
    private val settingsInstance: Settings,
    private val isAutotest: Boolean,
) : GetUrls {

    override suspend fun getUrl(
        url: String,
        params: Map<String, String>,
        clientTypeParamMap: Map<String, String>
    ): String {
        val urlId = getUrlMapping(url)
        val template = configuredUrl(urlId) ?: throw GetUrls.GetUrlsException(GetUrls.Error.URL_NOT_AVAILABLE, url)
        val filled = listOf(clientTypeParamMap, urlIdParameterStore[urlId], params)
            .fold(template) { result, placeholders -> result.fillPlaceholders(placeholders) }
        return multiDomain.processUrl(urlTemplate.processUrl(urlId, filled, params))
    }

    override fun getUrlMapping(urlId: String, storeParameters: Boolean): String =
        if (storeParameters) urlIdParameterStore.store(urlId) else urlId.substringBefore('?')

    override fun getScopeForUrl(urlId: String): FragmentScope? {
        val scope = urlIdParameterStore[getUrlMapping(urlId)][SCOPE_PARAMETER] ?: return null
        return FragmentScope.values().firstOrNull { it.name.equals(scope, ignoreCase = true) }
    }

    override fun isDepositUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        if (getUrlMapping(url, false) == UrlType.DEPOSIT.id) return true
        val depositUrl = prefs.getString(PREDEFINED_PREFIX + UrlType.DEPOSIT.id) ?: return false
        return url.substringBefore('?') == depositUrl.substringBefore('?')
    }

    override suspend fun loadPredefinedUrls() {
        if (!network.isConnected) throw GetUrls.GetUrlsException(GetUrls.Error.NO_CONNECTION, null)
        UrlType.values().filter { configuredUrl(it.id) != null }.forEach { type ->
            runCatching { getUrl(type.id) }
                .onSuccess { prefs.putString(PREDEFINED_PREFIX + type.id, it) }
                .onFailure { Logger.w(LOG_TAG, "No URL for ${type.id}", it.message) }
        }
    }

    override suspend fun loadConfigurableUrls() {
        prefs.replaceAll(CONFIGURED_PREFIX, repository.urlsMapping)
    }

    /** The URL configured for [urlId]: its super-domain form first while a super domain is in use. */
    private fun configuredUrl(urlId: String): String? {
        val multiDomainUrl = if (multiDomain.enabled()) {
            prefs.getString(CONFIGURED_PREFIX + multiDomain.convertUrlIdToMultiDomain(urlId))
        } else null
        return multiDomainUrl ?: prefs.getString(CONFIGURED_PREFIX + urlId)
    }

    private fun String.fillPlaceholders(placeholders: Map<String, String>) =
        placeholders.entries.fold(this) { result, (name, value) -> result.replace("{$name}", value) }

    private companion object {
        const val LOG_TAG = "GetUrls"
        const val CONFIGURED_PREFIX = "url_"
        const val PREDEFINED_PREFIX = "predefined_url_"
        const val SCOPE_PARAMETER = "scope"
    }
}
