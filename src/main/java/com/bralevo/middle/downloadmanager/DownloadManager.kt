package com.bralevo.middle.downloadmanager

import android.content.Context
import com.bralevo.unified.utils.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Downloads items on background threads, each item's files one after another. Failures are
 * reported through onFailed, every other change of state through stateChanged.
 */
class DownloadManager private constructor() : DownloadService {

    private val listeners = CopyOnWriteArrayList<DownloadService.DownloadServiceListener>()
    private val items = ConcurrentHashMap<String, DownloadItem>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /** Each item's latest run; an earlier one (paused, then downloaded again) stops at its next read. */
    private val runs = ConcurrentHashMap<String, Any>()

    override fun addListener(listener: DownloadService.DownloadServiceListener) {
        if (!listeners.contains(listener)) listeners += listener
    }

    override fun removeListener(listener: DownloadService.DownloadServiceListener) {
        listeners -= listener
    }

    override fun download(downloadItem: DownloadItem) {
        val run = Any()
        val previous: Any?
        synchronized(downloadItem) {
            if (downloadItem.state == DownloadItem.State.InQueue || downloadItem.state == DownloadItem.State.Downloading) {
                return
            }
            items[downloadItem.id] = downloadItem
            previous = runs.put(downloadItem.id, run)
            changeState(downloadItem, DownloadItem.State.InQueue)
        }
        // A run holds its token while it runs, so this one starts once the earlier one has stopped.
        executor.execute {
            previous?.let { synchronized(it) { } }
            synchronized(run) { run(downloadItem, run) }
        }
    }

    override fun pauseDownload(downloadItem: DownloadItem) = synchronized(downloadItem) {
        if (isActive(downloadItem)) changeState(downloadItem, DownloadItem.State.Paused)
    }

    /**
     * A running item stops at its next read and deletes its files again there, in case it
     * recreated one meanwhile.
     */
    override fun cancelDownload(downloadItem: DownloadItem) = synchronized(downloadItem) {
        if (isActive(downloadItem) || downloadItem.state == DownloadItem.State.Paused) {
            changeState(downloadItem, DownloadItem.State.Canceled)
            deleteFiles(downloadItem)
            items.remove(downloadItem.id)
        }
    }

    override fun cleanUp(id: String) {
        items.remove(id)?.let(::deleteFiles)
    }

    private fun run(item: DownloadItem, run: Any) {
        item.exception = null
        item.totalSize = 0
        item.downloadedSize = 0
        val files = item.downloadFiles
        val resumedBytes = files.map { file ->
            if (!isActive(item, run)) return
            file.prepare(item)
            if (item.state == DownloadItem.State.Failed) return fail(item)
            if (file.isAppending && file.destination.exists()) file.destination.length() else 0L
        }
        synchronized(item) {
            if (!isActive(item, run)) return
            changeState(item, DownloadItem.State.Downloading)
        }
        val buffer = ByteArray(BUFFER_SIZE)
        files.forEachIndexed { index, file ->
            file.startDownload()
            if (item.state == DownloadItem.State.Failed) return fail(item)
            // Bytes counted as resumed in prepare no longer count when the server sends the whole file.
            if (!file.isAppending) item.downloadedSize -= resumedBytes[index]
            try {
                while (true) {
                    if (!isActive(item, run)) {
                        file.closeStreams()
                        if (item.state == DownloadItem.State.Canceled) deleteFiles(item)
                        return
                    }
                    val count = file.transfer(buffer)
                    if (count < 0) break
                    item.downloadedSize += count
                    listeners.forEach { it.onProgress(item) }
                }
            } catch (exception: IOException) {
                item.exception = exception
                item.state = DownloadItem.State.Failed
                return fail(item)
            } finally {
                file.closeStreams()
            }
        }
        synchronized(item) {
            if (isActive(item, run)) changeState(item, DownloadItem.State.Downloaded)
        }
    }

    private fun isActive(item: DownloadItem) =
        item.state == DownloadItem.State.InQueue || item.state == DownloadItem.State.Downloading

    private fun isActive(item: DownloadItem, run: Any) = isActive(item) && runs[item.id] === run

    private fun fail(item: DownloadItem) {
        Logger.e(exception = item.exception) { "download ${item.id} failed" }
        items.remove(item.id)
        listeners.forEach { it.onFailed(item, item.exception) }
    }

    private fun deleteFiles(item: DownloadItem) {
        item.downloadFiles.forEach { it.destination.delete() }
        item.downloadedSize = 0
    }

    private fun changeState(item: DownloadItem, state: DownloadItem.State) {
        item.state = state
        listeners.forEach { it.stateChanged(item) }
    }

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
        private var instance: DownloadManager? = null

        @Suppress("UNUSED_PARAMETER")
        @Synchronized
        fun init(context: Context) {
            instance = DownloadManager()
        }

        fun get(): DownloadManager = instance ?: throw IllegalStateException("DownloadManager.init was not called")
    }
}
