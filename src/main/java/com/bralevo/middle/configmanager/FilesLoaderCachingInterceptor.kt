package com.bralevo.middle.configmanager

import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Holds what each successful request fetched until [writeToCache] stores it in [fileCache], so the
 * cache only takes a set of files the app started with.
 */
class FilesLoaderCachingInterceptor : Interceptor {

    /** The cache [writeToCache] writes to; set by the loader this interceptor is added to. */
    var fileCache: FileCache? = null

    private val fetched = ConcurrentHashMap<String, ByteArray>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body ?: return response
        if (!response.isSuccessful) return response
        val bytes = body.bytes()
        fetched[chain.request().url.toString()] = bytes
        return response.newBuilder().body(bytes.toResponseBody(body.contentType())).build()
    }

    fun writeToCache() {
        val cache = fileCache ?: return
        fetched.keys.toList().forEach { url -> fetched.remove(url)?.let { cache.put(url, it) } }
    }
}
