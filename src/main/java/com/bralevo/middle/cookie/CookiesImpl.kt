package com.bralevo.middle.cookie

import android.content.Context
import android.webkit.CookieManager
import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.settings.Settings

/**
 * Gives the licensee's pages (those opened by id) the referrer the app was installed with, as the
 * "creferer" cookie.
 */
class CookiesImpl(
    private val context: Context,
    private val repository: Repository,
    private val settings: Settings,
    private val getUrls: GetUrls
) : Cookies {

    private val cookieManager: CookieManager get() = CookieManager.getInstance()

    override fun addCookieForUrlId(urlId: String?, url: String) {
        val creferer = settings.creferer
        if (urlId != null && !creferer.isNullOrEmpty()) {
            cookieManager.setCookie(url, "$CREFERER_COOKIE=$creferer")
        }
    }

    override fun clear() {
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    override fun sync() {
        cookieManager.flush()
    }

    private companion object {
        const val CREFERER_COOKIE = "creferer"
    }
}
