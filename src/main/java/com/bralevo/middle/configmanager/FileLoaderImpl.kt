package com.bralevo.middle.configmanager

import com.bralevo.unified.utils.Logger
import java.io.IOException

/**
 * Fetches online; when that fails, gives the cached copy.
 */
class FileLoaderImpl(
    private val onlineLoader: FilesLoader,
    private val offlineLoader: FilesLoader
) : FilesLoader {

    override suspend fun loadFile(url: String): String = try {
        onlineLoader.loadFile(url)
    } catch (e: IOException) {
        Logger.w("$url not fetched, the cached copy is used", exception = e)
        offlineLoader.loadFile(url)
    }

    override fun addInterceptor(interceptor: FilesLoaderCachingInterceptor) {
        onlineLoader.addInterceptor(interceptor)
    }
}
