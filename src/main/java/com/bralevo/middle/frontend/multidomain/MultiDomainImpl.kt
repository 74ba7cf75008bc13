/*
 * Picks one working domain from candidate domain lists and rewrites URLs onto it, then refreshes
 * the stored candidate list from the front-end server. initializeByCdn or initializeByOgw sets the
 * resolver and calls initialize, which uses getDomain and falls back to a built-in default domain.
 * storedDomain, skipUrlProcessing and isInitialized are shared by every public method.
 * updateDomains needs a domain already resolved, so that the front-end URL is rewritten before a
 * request goes out. It saves the returned list to shared preferences, and the next getDomain call
 * tries that list first.
 */
package com.bralevo.middle.frontend.multidomain

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.bralevo.middle.R
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.Repository
import com.bralevo.middle.frontend.FENetworkManager
import com.bralevo.middle.frontend.HttpsFENetworkManager
import com.bralevo.middle.frontend.entity.BootstrapData
import com.bralevo.middle.frontend.entity.BootstrapRequest
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainRequest
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainRequestData
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainResponse
import com.bralevo.middle.frontend.tcp.TcpFeNetworkManager
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.Logger

/**
 * isInitialized turns true only when getDomain yields a non-empty domain, so the
 * checkInitialization methods run the lookup again after a fallback or a failure.
 */
class MultiDomainImpl(private val context: Context, private val repository: Repository, private val analytics: Analytics) : MultiDomain {

    private var networkManager: FENetworkManager? = null
    private var storedDomain: String? = null
    private var isInitialized = false
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(MULTI_DOMAIN_PREFERENCES_NAME, Context.MODE_PRIVATE)

    private var skipUrlProcessing = false

    private var domainResolver: DomainResolver? = null

    /**
     * A domain of "" still counts here, but initialize never leaves it set with skipUrlProcessing
     * false.
     */
    override fun enabled() = storedDomain != null && !skipUrlProcessing

    override suspend fun checkInitializationByOgw() {
        if (!isInitialized) {
            initializeByOgw()
        }
    }

    override suspend fun checkInitializationByCdn() {
        if (!isInitialized) {
            initializeByCdn()
        }
    }

    /**
     * For example, "lobby" becomes "lobby_multi".
     */
    override fun convertUrlIdToMultiDomain(urlType: String) = "${urlType}$MULTI_DOMAIN_TEMPLATE_SUFFIX"

    /**
     * Returns the input unchanged when skipping is on, no domain is held, or the URL is empty;
     * otherwise MultiDomainUtils swaps in storedDomain.
     */
    override fun processUrl(url: String) =
            if (skipUrlProcessing || storedDomain.isNullOrEmpty() || url.isEmpty()) {
                url
            } else {
                MultiDomainUtils.replaceWithDomain(url, storedDomain!!)
            }

    /**
     * Does nothing when URL processing is skipped or no front-end server is configured. Errors
     * from the request or the save are logged and rethrown to the caller. An empty result leaves
     * the previously stored list in place.
     */
    override suspend fun updateDomains() {

        if (skipUrlProcessing) {
            return
        }

        val feUrl = repository.licenseeEnvironmentConfig.frontEndServer ?: return

        // The front-end URL goes through processUrl, so the request targets the domain already
        // resolved.
        initFENetworkManager(processUrl(feUrl))

        val superDomains = try {
            getDomains().data.superDomains
        } catch (t: Throwable) {
            Logger.e(LOG_TAG, "Error during obtaining superdomains from resolver", t.message)
            throw t
        }

        if (superDomains.isNotEmpty()) {
            try {
                sharedPreferences.edit().putString(STORED_LIST, superDomains.concatListToString()).apply()
            } catch (t: Throwable) {
                Logger.e(LOG_TAG, "Error during saving superdomains in memory", t.message)
                throw t
            }
        }
    }

    /**
     * A null or empty URL gets a dummy manager. Since "https" also starts with "http", both
     * schemes take the HTTPS branch. Any other value is treated as a TCP host and needs a
     * configured frontEndPort, or the !! throws.
     */
    private fun initFENetworkManager(feUrl: String?) {
        networkManager = if (feUrl.isNullOrEmpty()) {
            FENetworkManager.DummyFENetwork()
        } else {
            if (feUrl.startsWith(SCHEME_HTTP) || feUrl.startsWith(SCHEME_HTTPS)) {
                HttpsFENetworkManager(feUrl, analytics)
            } else {
                val frontEndPort = repository.licenseeEnvironmentConfig.frontEndPort!!
                TcpFeNetworkManager(feUrl, frontEndPort, analytics)
            }
        }
    }

    /**
     * On an empty lookup the default domain is used, but isInitialized stays false so a later
     * check retries. If the default is empty too, all URL rewriting is turned off.
     */
    private suspend fun initialize() {
        storedDomain = getDomain()
        if (TextUtils.isEmpty(storedDomain)) {
            storedDomain = AndroidUtils.getResourceValueByName(context, "defaultBuiltInDomainFromCI", String::class.java, context.getString(R.string.default_built_in_domain))
            if (TextUtils.isEmpty(storedDomain)) {
                skipUrlProcessing = true
                Logger.e(LOG_TAG, "URLs will not be processed")
            } else {
                skipUrlProcessing = false
                Logger.d(LOG_TAG, "External domain search was failed. Trying to use built in domain")
            }
        } else {
            isInitialized = true
            skipUrlProcessing = false
        }
    }

    override suspend fun initializeByCdn() {
        domainResolver = CdnDomainResolver(context)
        initialize()
    }

    /**
     * Clearing storedDomain stops getDomain from returning the cached value, so a new lookup runs
     * even after an earlier success. initializeByCdn does not clear it.
     */
    override suspend fun initializeByOgw() {
        storedDomain = null
        domainResolver = OgwDomainResolver(context, repository, analytics)
        initialize()
    }

    /**
     * Needs domainResolver to be set first, and only the two initialize methods set it. Sources
     * are tried in a fixed order: stored list, installer-config list, CI resource list, built-in
     * array. Only the first non-empty source is passed to the resolver.
     */
    private suspend fun getDomain(): String? {

        if (isInitialized && !storedDomain.isNullOrBlank()) {
            return storedDomain!!
        }

        val storedList = sharedPreferences.getString(STORED_LIST, null)
        val ogwDomains = repository.installerConfig?.data?.domainsList
        val builtInList = context.resources.getStringArray(R.array.built_in_domains)
        // The CI list is comma-separated and drops empty entries, so "a,,b" gives [a, b]. The
        // stored and installer lists use ";" instead.
        val superDomainFromCI = AndroidUtils.getResourceValueByName(context, "superDomainsListFromCI", String::class.java, "").split(",").filter { it.isNotEmpty() }

        val domain = if (!storedList.isNullOrEmpty()) {
            Logger.d(LOG_TAG, "Using stored list")
            domainResolver!!.getAvailableDomain(splitDomainList(storedList))
        } else if (!ogwDomains.isNullOrBlank()) {
            Logger.d(LOG_TAG, "Using ogw superdomains list")
            domainResolver!!.getAvailableDomain(splitDomainList(ogwDomains))
        } else if (superDomainFromCI.isNotEmpty()) {
            Logger.d(LOG_TAG, "Using superdomains list from CI")
            domainResolver!!.getAvailableDomain(superDomainFromCI)
        } else if (builtInList.isNotEmpty()) {
            Logger.d(LOG_TAG, "Using built in superdomains list from CI")
            domainResolver!!.getAvailableDomain(builtInList.asList())
        } else {
            skipUrlProcessing = true
            Logger.e(LOG_TAG, "Hardcoded domain list is empty, CDN resolvers cannot be polled")
            // Returning "" makes initialize fall back to the default domain.
            return ""
        }

        return domain
    }

    /**
     * The network manager comes from updateDomains. The casino name is sent as a bootstrap
     * property alongside the multi-domain message, and a null response throws
     * IllegalStateException.
     */
    private suspend fun getDomains(): MultiDomainResponse {
        val networkManager = checkNotNull(networkManager) { "MultiDomainImpl is not initialized!" }
        val data = BootstrapData()
        data.addProperty(BootstrapData.Property(CASINO_NAME, repository.licenseeEnvironmentConfig.casinoName))
        data.addMessage(MultiDomainRequest(CORRELATION_ID_MULTIDOMAIN, MultiDomainRequestData()))
        val request = BootstrapRequest(CORRELATION_ID_BOOTSTRAP, data)
        return checkNotNull(networkManager.postRequest(request, MultiDomainResponse::class.java)) { "MultiDomainImpl is not initialized!" }
    }

    companion object {
        const val LOG_TAG = "MultiDomainImpl"
        const val MULTI_DOMAIN_PREFERENCES_NAME = "multi_domain"
        const val STORED_LIST: String = "storedList"
        const val MULTI_DOMAIN_TEMPLATE_SUFFIX = "_multi"
        const val DOMAIN_SEPARATOR = ";"
        const val CASINO_NAME = "casinoName"
        const val CORRELATION_ID_BOOTSTRAP = "corelationIdForBootstrap"
        const val CORRELATION_ID_MULTIDOMAIN = "corelationIdForMultidomain"

        // Scheme prefixes are matched case-sensitively.
        const val SCHEME_HTTP = "http"
        const val SCHEME_HTTPS = "https"

        /**
         * No trimming is done, so "a.com; b.com" keeps the leading space on " b.com".
         */
        private fun splitDomainList(domainListString: String) = domainListString.split(DOMAIN_SEPARATOR)

        /**
         * Joins with ";" so splitDomainList can read the result back. For example, [a, b, c] gives
         * "a;b;c".
         */
        private fun List<String>.concatListToString(): String {
            val builder = StringBuilder()
            for (i in indices) {
                builder.append(get(i))
                if (i < size - 1) {
                    builder.append(DOMAIN_SEPARATOR)
                }
            }
            return builder.toString()
        }
    }
}
