package com.bralevo.middle.geturls

/**
 * The parameters the raw ids of pages carried ("support?topic=faq"), kept by id.
 */
interface UrlIdParameterStore {

    /** Keeps the parameters of [rawUrlId] under its id, if it has any, and gives the id. */
    fun store(rawUrlId: String): String

    /** The parameters last kept for [urlId]. */
    operator fun get(urlId: String): Map<String, String>
}
