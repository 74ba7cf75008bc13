package com.bralevo.middle.downloadmanager

import java.io.File
import java.io.FileNotFoundException

/**
 * A file whose content comes with the download info instead of from a server; [key] only names it.
 */
class DownloadFileWithContent(key: String, private val content: String, destination: File) :
    DownloadFile(key, destination) {

    override val size: Long
        get() = content.toByteArray().size.toLong()

    /**
     * Always now: writing it costs no request, so it is written on every download.
     */
    override val lastUpdate: Long
        get() = System.currentTimeMillis()

    override val isStarted: Boolean
        get() = inputStream != null

    override fun prepare(owner: DownloadItem) {
        super.prepare(owner)
        isAppending = false
        owner.totalSize += size
    }

    override fun startDownload() {
        try {
            inputStream = content.byteInputStream()
            initDestination()
        } catch (ex: FileNotFoundException) {
            failed(ex)
        }
    }
}
