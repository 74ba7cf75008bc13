package com.bralevo.middle.frontend

import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.frontend.entity.BootstrapRequest
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The front-end server over HTTP(S): the request is POSTed as JSON to [url], the answer is the
 * response's JSON body.
 */
class HttpsFENetworkManager(private val url: String, private val analytics: Analytics) : FENetworkManager {

    private val gson = Gson()
    private val client = OkHttpClient()

    override suspend fun <T> postRequest(request: BootstrapRequest, responseClass: Class<T>): T? = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .post(gson.toJson(request).toRequestBody(JSON))
            .build()
        client.newCall(httpRequest).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Front end answered ${response.code}")
            response.body?.string()?.let { gson.fromJson(it, responseClass) }
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
