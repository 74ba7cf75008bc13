package com.bralevo.middle.configmanager

/**
 * The last fetched copy of each configuration file, by URL, kept for a start without the server.
 */
interface FileCache {

    fun put(url: String, content: ByteArray)

    /** Throws [NoCachedFileException] when no copy of [url] is kept. */
    fun get(url: String): ByteArray

    fun clear()

    class NoCachedFileException(url: String) : Exception("No cached file for $url")
}
