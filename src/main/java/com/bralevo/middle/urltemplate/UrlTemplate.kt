package com.bralevo.middle.urltemplate

/**
 * Fills the placeholders of the session (user name, tokens, language, ...) in a page's URL.
 */
interface UrlTemplate {

    /** [url] with its placeholders filled, [params] first; [urlId] is the page's id, if it has one. */
    suspend fun processUrl(urlId: String?, url: String, params: Map<String, String>): String
}
