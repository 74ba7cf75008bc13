package com.bralevo.middle.downloadmanager

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * One file of a [DownloadItem]: [prepare] adds its size to the item, [startDownload] opens the
 * streams the [DownloadManager] then copies from [inputStream] to [destination].
 */
abstract class DownloadFile(val url: String, val destination: File) {

    var downloadItem: DownloadItem? = null
        private set

    /**
     * Whether the bytes already in [destination] are kept and the rest appended to them.
     */
    var isAppending = true
        protected set

    protected var inputStream: InputStream? = null
    protected var outputStream: OutputStream? = null

    abstract val size: Long
    abstract val lastUpdate: Long
    abstract val isStarted: Boolean

    /**
     * Each attempt starts as a resume; subclasses turn appending off where it can't be.
     */
    open fun prepare(owner: DownloadItem) {
        downloadItem = owner
        isAppending = true
    }

    abstract fun startDownload()

    protected fun setState(state: DownloadItem.State) {
        downloadItem?.state = state
    }

    protected fun failed(exception: Exception) {
        downloadItem?.exception = exception
        setState(DownloadItem.State.Failed)
    }

    @Throws(FileNotFoundException::class)
    protected fun initDestination() {
        destination.parentFile?.mkdirs()
        outputStream = FileOutputStream(destination, isAppending)
    }

    /**
     * Copies the next bytes, and returns how many, or -1 at the end of the file.
     */
    internal fun transfer(buffer: ByteArray): Int {
        val count = inputStream!!.read(buffer)
        if (count > 0) outputStream!!.write(buffer, 0, count)
        return count
    }

    internal fun closeStreams() {
        runCatching { inputStream?.close() }
        runCatching { outputStream?.close() }
        inputStream = null
        outputStream = null
    }
}
