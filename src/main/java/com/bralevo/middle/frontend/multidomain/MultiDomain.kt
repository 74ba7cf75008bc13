package com.bralevo.middle.frontend.multidomain

/**
 * Super domains: the domain the app's URLs are sent to, chosen from candidate lists, and the list
 * kept up to date from the front-end server.
 */
interface MultiDomain {

    /** True once a domain is in use, so URLs are rewritten. */
    fun enabled(): Boolean

    /** [url] with its host replaced by the domain in use; as it is while there is none. */
    fun processUrl(url: String): String

    /** The id under which a URL meant for the domain in use is configured. */
    fun convertUrlIdToMultiDomain(urlType: String): String

    /** Chooses the domain by the CDN resolver. */
    suspend fun initializeByCdn()

    /** Chooses the domain anew by the front-end (OGW) resolver. */
    suspend fun initializeByOgw()

    suspend fun checkInitializationByCdn()

    suspend fun checkInitializationByOgw()

    /** Asks the front-end server for the current list and stores it for the next choice. */
    suspend fun updateDomains()
}
