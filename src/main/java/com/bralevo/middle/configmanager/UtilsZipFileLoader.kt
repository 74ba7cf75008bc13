/*
 * Downloads zip archives through the shared DownloadManager and unpacks them into filesDir/utils/,
 * emitting on zipFileDownloadedFlow when one is ready. Construction registers the listener.
 * loadZipFile records the item's id and queues it. When the listener sees Downloaded for a
 * recorded id, each file is unpacked on a non-cancelable IO scope, and the flow emits afterwards.
 * A destination file that already exists is treated as done, and the flow emits at once.
 */
package com.bralevo.middle.configmanager

import android.content.Context
import com.bralevo.game.download.ZipUtils
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadItemProvider
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.downloadmanager.DownloadService
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.launchCatching
import com.bralevo.unified.utils.corouatines.onNext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow

class UtilsZipFileLoader(
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val zipFileDownloadedFlow: MutableSharedFlow<Unit>
) {

    /** The items this loader queued: the download manager's other items (games) aren't its to unpack. */
    private val itemIds = ConcurrentHashMap.newKeySet<String>()

    private val downloadServiceListener = object : DownloadService.DownloadServiceListener {
        override fun onProgress(downloadItem: DownloadItem) {
            Logger.debug { "downloadItem: ${downloadItem.id}" }
        }

        override fun stateChanged(downloadItem: DownloadItem) {
            when (downloadItem.state) {
                // An emission happens per file rather than per item, and an exception during
                // unpacking skips that file's emission.
                DownloadItem.State.Downloaded -> if (downloadItem.id in itemIds) downloadItem.files.forEach { f ->
                    ioScopeNonCancelable.launchCatching {
                        ZipUtils.unpackZipObservable(f, File(context.filesDir, UTIL_FOLDER_NAME), null)
                        zipFileDownloadedFlow.onNext(Unit)
                    }
                }
                else -> {
                }
            }
        }

        // A failure is only logged, with nothing emitted on the flow.
        override fun onFailed(downloadItem: DownloadItem, exception: Exception?) {
            Logger.error { "downloadItem: ${downloadItem.id}, exception: $exception" }
        }
    }

    init {
        downloadManager.addListener(downloadServiceListener)
    }

    fun loadZipFile(url: String, fileName: String) {
        // UTIL_FOLDER_NAME carries slashes on both sides, so fileName "a.zip" gives
        // filesDir/utils/a.zip.
        val destFile = File(context.filesDir, "$UTIL_FOLDER_NAME$fileName")
        if (destFile.exists()) {
            zipFileDownloadedFlow.onNext(Unit)
        } else {
            loadZipFile(DownloadItemProvider.instance.forSimpleUrl(url, destFile))
        }
    }

    fun loadZipFile(downloadItem: DownloadItem) {
        // The id is recorded before queuing so that a quick Downloaded state change is still
        // recognised as this loader's.
        itemIds += downloadItem.id
        downloadManager.download(downloadItem)
    }

    companion object {
        const val UTIL_FOLDER_NAME = "/utils/"
    }
}
