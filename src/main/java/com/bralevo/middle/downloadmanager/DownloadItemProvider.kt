/*
 * Creates and caches DownloadItem objects, one per id, for plain URLs and for games with their
 * dependencies. Game items hold only the files whose server Last-Modified is newer than the stored
 * last update date; that date comes from one HEAD request per file. updateLastDownloadDate later
 * raises those stored dates. A repeat request for an id returns the cached item, and cleanUp drops
 * it. setOkHttpClient must be called before any URL-based file is created, because that step
 * requires the client.
 */
package com.bralevo.middle.downloadmanager

import android.content.Context
import com.bralevo.game.GameWrapper
import com.bralevo.game.GameWrapperFactory
import com.bralevo.game.download.GameDownloadInfo
import com.bralevo.game.download.GameState
import com.bralevo.game.dynamicload.UpdatableFile
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.multiple.MultipleGamesPlatform
import java.io.File
import okhttp3.OkHttpClient

class DownloadItemProvider {

    private val map: HashMap<String, DownloadItem> = HashMap()
    private var okHttpClient: OkHttpClient? = null

    fun setOkHttpClient(client: OkHttpClient) {
        okHttpClient = client
    }

    /**
     * The id is the URL's hash code, so a repeat call returns the cached item with its first
     * destination and ignores the new one.
     */
    fun forSimpleUrl(url: String, destination: File): DownloadItem {
        val id = createIdForUrl(url)
        if (map.containsKey(id)) {
            return map[id]!!
        }
        val downloadItem = DownloadItem(id, createDownloadFileByFile(url, destination))
        map[id] = downloadItem
        return downloadItem
    }

    fun forGame(gameInfo: GameInfo, gameWrapper: GameWrapper, context: Context): List<DownloadItem> {
        val gameDownloadInfo: GameDownloadInfo = gameWrapper.createDownloadInfo(context, gameInfo)
        val downloadItems: MutableList<DownloadItem> = mutableListOf()
        // Only the game's own item gets the client clean-up flag; its dependencies do not.
        downloadItems += getDownloadItemFromGameDownloadInfo(gameDownloadInfo).apply {
            isCleanUpWillBeHandledByClient = gameDownloadInfo.isNotRequiredFilesCanBeSkipped
        }
        addDependencies(downloadItems, gameDownloadInfo)
        return downloadItems
    }

    fun updateLastDownloadDate(gameInfo: GameInfo, gameWrapper: GameWrapper, context: Context) {
        val gameDownloadInfo: GameDownloadInfo = gameWrapper.createDownloadInfo(context, gameInfo)
        with(gameDownloadInfo) {
            for (downloadFileEntry in downloadFiles.entries.filter{ it.value.updatable }) {
                val downloadFile = createDownloadFile(downloadFileEntry.key, downloadFileEntry.value)
                val lastUpdate = downloadFile.lastUpdate
                val version = MultipleGamesPlatform.lobby.getGameVersionById(id)
                val technology = MultipleGamesPlatform.lobby.getGameTechnology(id)!!.value
                val gameFile = downloadFileEntry.value.file.name
                // Stored dates are only ever raised, never lowered.
                if (lastUpdate > getLastUpdateDate(technology, version, gameFile)) {
                    setLastUpdateDate(technology, version, gameFile, lastUpdate)
                }
            }
        }
    }

    /**
     * Walks dependencies depth first. A dependency that is already installed, downloading or
     * installing is skipped together with its own dependencies. A dependency reached through two
     * parents is appended twice, as the same cached item.
     */
    private fun addDependencies(downloadItems: MutableList<DownloadItem>, gameDownloadInfo: GameDownloadInfo) {
        gameDownloadInfo.dependencies.forEach {
            when (it.state) {
                GameState.Installed, GameState.Downloading, GameState.Installing -> {
                    // do nothing
                }
                else -> {
                    downloadItems += getDownloadItemFromGameDownloadInfo(it)
                    addDependencies(downloadItems, it)
                }
            }
        }
    }

    private fun getDownloadItemFromGameDownloadInfo(gameDownloadInfo: GameDownloadInfo): DownloadItem {
        // Iterates over a copy of the file map; each entry costs one HEAD request through
        // lastUpdate.
        val downloadItemFiles = HashMap(gameDownloadInfo.downloadFiles).mapNotNull {
            (key, value) ->

            val downloadFile = createDownloadFile(key, value)
            val lastUpdate = downloadFile.lastUpdate
            val version = MultipleGamesPlatform.lobby.getGameVersionById(gameDownloadInfo.id)
            val technology = MultipleGamesPlatform.lobby.getGameTechnology(gameDownloadInfo.id)!!.value
            val gameFile = value.file.name
            val lastUpdateDate = gameDownloadInfo.getLastUpdateDate(technology, version, gameFile)
            // Keeps a file only when the server's date is strictly newer: a server date of 1700
            // against a stored 1600 keeps it, while equal values drop it.
            if (lastUpdate > lastUpdateDate) downloadFile else null
        }
        val gameDownloadItemId: String = gameDownloadInfo.id
        return if (map.containsKey(gameDownloadItemId)) {
            // A cached item has its file list replaced; no new item is created.
            map[gameDownloadItemId]!!.apply {
                setFiles(downloadItemFiles)
            }
        } else {
            DownloadItem(gameDownloadItemId, downloadItemFiles).apply {
                map[gameDownloadItemId] = this
            }
        }
    }

    /**
     * Builds the game's download info only to learn its id; the next forGame call then creates a
     * fresh item.
     */
    fun cleanUp(gameInfo: GameInfo, context: Context) {
        val gameWrapper: GameWrapper = GameWrapperFactory.getGameWrapper(gameInfo)
        val gameDownloadInfo: GameDownloadInfo = gameWrapper.createDownloadInfo(context, gameInfo)
        map.remove(gameDownloadInfo.id)
    }

    fun cleanUp(downloadId: String) {
        map.remove(downloadId)
    }

    companion object {
        val instance = DownloadItemProvider()

        fun get() = instance

        private fun createIdForUrl(url: String) = "${url.hashCode()}"

        fun gameIdForDownloadItem(downloadItem: DownloadItem) = downloadItem.id

        /**
         * Sorting makes the id independent of input order: ["b","a"] becomes hash codes 97 and 98,
         * which are joined without a separator into "9798".
         */
        fun createIdForList(urls: Collection<String>): String = urls.toMutableList().apply { sort() }.let {
            StringBuilder().apply {
                it.forEach {
                    append(it.hashCode())
                }
            }.toString()
        }

    }

    /**
     * Inline content produces a DownloadFileWithContent; otherwise the key is used as the URL of a
     * DownloadFileByUrl.
     */
    fun createDownloadFile(key: String, updatableFile: UpdatableFile): DownloadFile {
        return if(updatableFile.fileContent != null) {
            with(updatableFile){
                DownloadFileWithContent(key, fileContent!!, file)
            }
        } else {
            createDownloadFileByFile(key, updatableFile.file)
        }
    }

    fun createDownloadFileByFile(key: String, file: File): DownloadFileByUrl {
        return DownloadFileByUrl(key, file, okHttpClient!!)
    }

}
