package com.bralevo.middle.configmanager

/**
 * Gives the cached copies; throws [FileCache.NoCachedFileException] for a file never cached.
 */
class CacheFilesLoaderImpl(private val fileCache: FileCache) : FilesLoader {

    override suspend fun loadFile(url: String): String = String(fileCache.get(url))

    /** Nothing is fetched here, so there is nothing to intercept. */
    override fun addInterceptor(interceptor: FilesLoaderCachingInterceptor) = Unit
}
