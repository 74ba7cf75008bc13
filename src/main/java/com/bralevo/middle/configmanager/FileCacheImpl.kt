package com.bralevo.middle.configmanager

import android.content.Context
import java.io.File
import java.net.URLEncoder

/**
 * Keeps each file in the app's private folder [name], under its URL encoded as a file name.
 */
class FileCacheImpl(context: Context, name: String) : FileCache {

    private val folder = context.getDir(name, Context.MODE_PRIVATE)

    private fun fileOf(url: String) = File(folder, URLEncoder.encode(url, "UTF-8"))

    override fun put(url: String, content: ByteArray) {
        fileOf(url).writeBytes(content)
    }

    override fun get(url: String): ByteArray =
        fileOf(url).takeIf { it.isFile }?.readBytes() ?: throw FileCache.NoCachedFileException(url)

    override fun clear() {
        folder.listFiles()?.forEach { it.delete() }
    }
}
