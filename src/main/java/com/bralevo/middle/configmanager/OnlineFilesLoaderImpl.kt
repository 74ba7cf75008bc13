package com.bralevo.middle.configmanager

import com.bralevo.middle.cookie.Cookies
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the files from the server. An HTTP error is an [IOException] like a failed connection.
 */
class OnlineFilesLoaderImpl(
    private val fileCache: FileCache,
    private val cookies: Cookies,
    private var okHttpClient: OkHttpClient
) : FilesLoader {

    override suspend fun loadFile(url: String): String = withContext(Dispatchers.IO) {
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string().orEmpty()
        }
    }

    override fun addInterceptor(interceptor: FilesLoaderCachingInterceptor) {
        interceptor.fileCache = fileCache
        okHttpClient = okHttpClient.newBuilder().addInterceptor(interceptor).build()
    }
}
