package com.bralevo.middle.downloadmanager

/**
 * Runs [DownloadItem]s in the background and reports on them to its listeners, on the download's
 * own thread.
 */
interface DownloadService {

    interface DownloadServiceListener {
        fun stateChanged(downloadItem: DownloadItem)

        fun onProgress(downloadItem: DownloadItem)

        fun onFailed(downloadItem: DownloadItem, exception: Exception?)
    }

    fun addListener(listener: DownloadServiceListener)

    fun removeListener(listener: DownloadServiceListener)

    /**
     * Queues the item unless it is queued or downloading already. A paused item resumes from the
     * bytes on disk where the server allows it.
     */
    fun download(downloadItem: DownloadItem)

    fun pauseDownload(downloadItem: DownloadItem)

    /**
     * Stops the item and deletes what it has written.
     */
    fun cancelDownload(downloadItem: DownloadItem)

    /**
     * Forgets the item of this id and deletes its files, once the client has used them.
     */
    fun cleanUp(id: String)
}
