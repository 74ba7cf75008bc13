package com.bralevo.middle.configmanager

/**
 * Gives the text of a configuration file by its URL.
 */
interface FilesLoader {

    suspend fun loadFile(url: String): String

    /** Lets [interceptor] see each file this loader fetches. */
    fun addInterceptor(interceptor: FilesLoaderCachingInterceptor)
}
