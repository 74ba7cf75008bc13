package com.bralevo.middle.cookie

/**
 * The web pages' cookies.
 */
interface Cookies {

    /** Sets the app's cookies for the page [url] opened as [urlId] (null for a page given by URL). */
    fun addCookieForUrlId(urlId: String?, url: String)

    /** Removes every cookie, such as those of a web login. */
    fun clear()

    /** Writes the cookies to storage, so they outlive the process. */
    fun sync()
}
