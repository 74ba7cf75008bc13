package com.bralevo.middle.downloadmanager

import java.io.File

/**
 * One download: one or more files fetched together, with a common state and progress.
 */
class DownloadItem(val id: String, downloadFiles: List<DownloadFile>) {

    constructor(id: String, downloadFile: DownloadFile) : this(id, listOf(downloadFile))

    enum class State {
        Non,
        InQueue,
        Downloading,
        Paused,
        Downloaded,
        Failed,
        Canceled
    }

    @Volatile
    var state: State = State.Non

    private var countedSize = -1L

    /**
     * The bytes of all files: counted by the download as it prepares them; before a download ran,
     * the sizes the files' servers give (a size that can't be had counts 0, as in the count).
     */
    var totalSize: Long
        get() = if (countedSize < 0) downloadFiles.sumOf { runCatching { it.size }.getOrDefault(0L) } else countedSize
        set(value) {
            countedSize = value
        }
    var downloadedSize: Long = 0
    var exception: Exception? = null

    var isCleanUpWillBeHandledByClient = false

    var downloadFiles: List<DownloadFile> = downloadFiles
        private set

    /**
     * The destinations of the item's files.
     */
    val files: List<File>
        get() = downloadFiles.map { it.destination }

    val progressPercentage: Int
        get() = if (totalSize > 0) (downloadedSize * 100 / totalSize).toInt() else 0

    fun setFiles(downloadFiles: List<DownloadFile>) {
        this.downloadFiles = downloadFiles
    }
}
