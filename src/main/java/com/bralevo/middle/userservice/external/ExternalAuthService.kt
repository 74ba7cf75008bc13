package com.bralevo.middle.userservice.external

import com.bralevo.middle.geturls.GetUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The licensee's own sign-in, where it has one: its logout page is the URL mapped to
 * "external_logout"; without that URL there is nothing to log out of.
 */
class ExternalAuthService(
    private val getUrls: GetUrls,
    private val okHttpClient: OkHttpClient = OkHttpClient()
) {

    suspend fun logout() {
        val url = try {
            getUrls.getUrl(EXTERNAL_LOGOUT_URL_ID)
        } catch (e: GetUrls.GetUrlsException) {
            return
        }
        withContext(Dispatchers.IO) {
            okHttpClient.newCall(Request.Builder().url(url).post("{}".toRequestBody()).build()).execute().use {
                if (!it.isSuccessful) throw IOException("External logout answered ${it.code}")
            }
        }
    }

    private companion object {
        const val EXTERNAL_LOGOUT_URL_ID = "external_logout"
    }
}
