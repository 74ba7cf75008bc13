/*
 * Coordinates game downloads, limits how many run at once, and turns download manager callbacks
 * into game state, progress, error and completion events on shared flows. A request goes from
 * queueDownload through a free-space check on a single worker thread to startDownload.
 * startDownload either parks the game in the queued deque as Paused or moves it to the active
 * deque and hands its items to the download manager. Listener callbacks then update the
 * GameDownloadInfo state and free active slots, which lets the oldest queued game start. Both
 * deques are read and changed only inside tasks posted to the worker thread, so they need no
 * locking.
 */
package com.bralevo.game.download

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.bralevo.game.GameLayer
import com.bralevo.game.GameWrapper
import com.bralevo.game.GameWrapperFactory
import com.bralevo.game.download.GameState.Companion.isUpdate
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadItemProvider
import com.bralevo.middle.downloadmanager.DownloadItemProvider.Companion.gameIdForDownloadItem
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.downloadmanager.DownloadService
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.multiple.MultipleGamesPlatform
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.throttleLast
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.Deque
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import okhttp3.OkHttpClient

/**
 * Also serves as GameUpdateHelper's delegate, so queuing, downloading and installing updates reuse
 * the same paths as first-time downloads.
 */
internal class GameDownloadHelper(
    private val context: Context,
    private val gamesRepository: GamesRepository,
    private val downloadManager: DownloadManager,
    private val gamePackageManager: GamePackageManager,
    private val gamesStateFlow: MutableSharedFlow<GameLayer.StateChangedEvent>,
    private val gamesErrorSharedFlow: MutableSharedFlow<Throwable>,
    private val gameDownloadedFlow: MutableSharedFlow<LobbyGameInfo>,
    private val okHttpClient: OkHttpClient
) : GameUpdateHelper.Delegate {

    /**
     * Carries progress events for every game; callers get a per-game, throttled view through
     * getGameDownloadProgressFlow.
     */
    private val gamesProgressSharedFlow: MutableSharedFlow<GameLayer.ProgressEvent> = MutableSharedFlow()
    /**
     * Started lazily by the first postToWorkerThread call.
     */
    private val workerThread = WorkerThread()
    /**
     * Games waiting for a free slot. New ids go in at the head with offerFirst and
     * startQueuedDownload reads the tail, so the game that has waited longest starts first.
     */
    private val queuedDownloadDeque: Deque<String> = LinkedList()
    /**
     * Holds at most MAX_GAME_DOWNLOAD_PARALLEL_COUNT ids, because startDownload checks the size
     * before adding. The constructor argument only sizes the deque and does not enforce the limit.
     */
    private val activeDownloadDeque: Deque<String> = ArrayDeque(MAX_GAME_DOWNLOAD_PARALLEL_COUNT)
    /**
     * Registered with the download manager in init, so callbacks can arrive as soon as the helper
     * is constructed.
     */
    private val downloadServiceListener = object : DownloadService.DownloadServiceListener {

        override fun stateChanged(downloadItem: DownloadItem) {
            val gameId = gameIdForDownloadItem(downloadItem)
            val downloadInfo = GameDownloadInfoProvider.getGameDownloadInfo(gameId) ?: return
            val currentState = downloadInfo.state
            val state = downloadItem.state
            if (state == DownloadItem.State.Failed) {
                onFailed(downloadItem, downloadItem.exception)
                return
            }
            // Derived from both the game's current state and the item state, and may be replaced
            // below when a non-update download finishes.
            var newState = GameState.mapFromDownloadState(currentState, state)
            // Frees the active slot and starts the next queued game only when the mapped state is
            // Failed, Downloaded or Non.
            updateDownloadDeques(newState, gameId)
            // Read before the state changes. For update states this listener never writes the
            // state or emits a state event; only slot handling and download-date bookkeeping run.
            val isUpdate = currentState.isUpdate()
            if (state == DownloadItem.State.Downloaded) {
                // The last download date is recorded only if the game is still in the repository's
                // list.
                gamesRepository.getGames().find { it.id == gameId }?.let { gameInfo ->
                    DownloadItemProvider.instance.updateLastDownloadDate(
                        gameInfo,
                        GameWrapperFactory.getGameWrapper(gameInfo),
                        context
                    )
                }
                cleanUpDownloadInfo(downloadItem.id)
                if (!isUpdate) {
                    // Zip packages pass through Installing. installModule, started once Installing
                    // is set below, sets Installed only after the package is unpacked, or resets
                    // to Non if that fails.
                    if (downloadInfo.zipSupport) {
                        newState = GameState.Installing
                    } else {
                        newState = GameState.Installed
                        onNext(gameDownloadedFlow, gamesRepository.getLobbyGame(gameId)!!)
                    }
                }
            }
            // The state is written before the event is emitted, so collectors that read it see the
            // new value. installModule is started after the event, so Installing is published
            // first.
            if (!isUpdate) {
                downloadInfo.state = newState
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameId))
                if (newState == GameState.Installing) installModule(downloadInfo, downloadItem)
            }
        }

        // Progress for a game that is not in the repository, or has no download info, is dropped.
        override fun onProgress(downloadItem: DownloadItem) {
            val gameId = gameIdForDownloadItem(downloadItem)
            val downloadInfo = GameDownloadInfoProvider.getGameDownloadInfo(gameId) ?: return
            gamesRepository.getGame(gameId) ?: return
            // While an update is being checked, downloaded bytes are reported as 0, so the total
            // size is known but no progress is shown.
            val event = if (downloadInfo.state == GameState.CheckingUpdate) {
                GameLayer.ProgressEvent(gameId, 0, downloadItem.totalSize)
            } else {
                GameLayer.ProgressEvent.forState(downloadInfo.state, gameId, downloadItem.downloadedSize, downloadItem.totalSize)
            }
            onNext(gamesProgressSharedFlow, event)
            // The computed percentage is stored so its last value can be read later without
            // collecting the flow.
            downloadInfo.progress = event.percentageProgress
        }

        // Always frees the slot. The state goes back to Non only for a non-update game, and the
        // exception is emitted in every case.
        override fun onFailed(downloadItem: DownloadItem, exception: Exception?) {
            val gameId = gameIdForDownloadItem(downloadItem)
            val downloadInfo = GameDownloadInfoProvider.getGameDownloadInfo(gameId)
            updateDownloadDeques(GameState.Failed, gameId)
            if (downloadInfo != null && !downloadInfo.state.isUpdate()) {
                downloadInfo.state = GameState.Non
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameId))
            }
            onNext(gamesErrorSharedFlow, exception!!)
        }
    }

    /**
     * The handler exists only after prepare, which must come after start: HandlerThread's looper
     * is created on the started thread, and posting earlier throws IllegalStateException.
     */
    class WorkerThread : HandlerThread("GameDownloadHelper.WorkerThread") {
        private var handler: Handler? = null
        fun post(task: Runnable) {
            handler?.post(task) ?:
                throw IllegalStateException("WorkerThread is not prepared")
        }
        fun prepare() {
            handler = Handler(looper)
        }
    }

    /**
     * Requires free space of at least three times the combined item size. Example: items totalling
     * 500 MB with 1200 MB free fail the 1500 MB check, so a NotEnoughSpaceException is emitted and
     * nothing starts.
     */
    private fun queueDownloadTask(gameInfo: GameInfo): Runnable = Runnable {
        val downloadItems: List<DownloadItem> = createDownloadItems(gameInfo)
        val totalSize: Long = downloadItems.sumOf { it.totalSize }
        val freeSpace = StorageHelper().getFreeExternalSpace(context)
        if (freeSpace < FREE_SPACE_LIMIT_MULTIPLIER * totalSize) {
            onNext(
                gamesErrorSharedFlow,
                NotEnoughSpaceException(
                    totalSize.toInt(),
                    freeSpace.toInt()
                )
            )
            return@Runnable
        }
        // startDownload posts another worker task, so the real start runs after this task returns.
        startDownload(gameInfo)
    }

    /**
     * Evaluates to a function that builds a flow of only the events whose gameId matches the given
     * game.
     */
    private val gameDownloadProgressFilter
        get() = fun(gameInfo: GameInfo) =
            gamesProgressSharedFlow.filter { it.gameId == gameInfo.id }

    init {
        downloadManager.addListener(downloadServiceListener)
    }

    /**
     * Applies throttleLast with a 16 ms window, then drops any event equal to the one before it.
     */
    fun getGameDownloadProgressFlow(gameInfo: GameInfo): Flow<GameLayer.ProgressEvent> =
        gameDownloadProgressFilter(gameInfo)
            .throttleLast(TimeUnit.MILLISECONDS.toMillis(16L))
            .distinctUntilChanged()

    /**
     * Resets saved states, and their dependencies, for every repository game that has a wrapper.
     * It is meant to run before new downloads begin.
     */
    fun onStart() {
        val games = gamesRepository.getGames()
        for (game in games) {
            if (GameWrapperFactory.hasGameWrapper(game)) {
                resetState(GameWrapperFactory.getGameWrapper(game).createDownloadInfo(context, game))
            }
        }
    }

    /**
     * Publishes Deleting at once, then deletes files on the non-cancelable IO scope. Only a
     * successful run sets Non and calls completableAction.
     */
    fun deleteGame(gameInfo: GameInfo, completableAction: (() -> Unit)?) {
        val gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo)
        val gameDir = gameWrapper.getDownloadedGameIdDirectory(context, gameInfo)
        val gameDownloadInfo = gameWrapper.createDownloadInfo(context, gameInfo)
        gameDownloadInfo.state = GameState.Deleting
        onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameInfo.id))
        ioScopeNonCancelable.launch {
            try {
                removeDirectory(gameDir)
                // Must follow the game directory removal, because it decides based on whether the
                // parent directory is now empty.
                removeVersionDirectoryIfLastGame(gameWrapper, gameDownloadInfo, gameInfo)
                cleanUpAfterDeleting(gameInfo, gameDownloadInfo)
                completableAction?.invoke()
            } catch (throwable: Throwable) {
                Logger.e(exception = throwable) { "Error on deleting game" }
                onNext(gamesErrorSharedFlow, throwable)
            }
        }
    }

    private suspend fun removeDirectory(file: File) {
        withContext(Dispatchers.IO) { file.deleteRecursively() }
    }

    /**
     * Runs only when the games directory has no entries or cannot be listed (list() returns null).
     * It then clears the stored last-update date for each download file and deletes the version
     * directory.
     */
    private suspend fun removeVersionDirectoryIfLastGame(
        gameWrapper: GameWrapper,
        gameDownloadInfo: GameDownloadInfo,
        gameInfo: GameInfo
    ) {
        val parent = gameWrapper.getDownloadedGamesDirectory(context, gameInfo)
        val gamesVersionDirectory = gameWrapper.getDownloadedGameVersionDirectory(context, gameInfo)
        if (parent.list().isNullOrEmpty()) {
            gameDownloadInfo.downloadFiles.forEach { (_, updatableFile) ->
                gameDownloadInfo.removeLastUpdateDate(
                    gameInfo.gameTechnology,
                    MultipleGamesPlatform.lobby.getGameVersionById(gameInfo.id),
                    updatableFile.file.name
                )
            }
            removeDirectory(gamesVersionDirectory)
        }
    }

    /**
     * Clears provider state for the game id, then publishes Non.
     */
    private fun cleanUpAfterDeleting(gameInfo: GameInfo, gameDownloadInfo: GameDownloadInfo) {
        DownloadItemProvider.instance.cleanUp(gameInfo.id)
        gameDownloadInfo.state = GameState.Non
        onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameInfo.id))
    }

    /**
     * Sums the declared sizes of the game's download items on the IO dispatcher, and rethrows an
     * IOException with the game id added.
     */
    suspend fun getGameSize(gameInfo: GameInfo): Long =
        withContext(Dispatchers.IO) {
            try {
                createDownloadItems(gameInfo)
                    .sumOf { it.totalSize }
            } catch (e: IOException) {
                throw IOException("Unable to get config with gameId: ${gameInfo.id}", e)
            }
        }

    @SuppressLint("CheckResult")
    fun startDownload(gameInfo: GameInfo) {
        // Only logs the version. A failure here is logged and does not stop the download.
        ioScopeNonCancelable.launch {
            try {
                val version = MultipleGamesPlatform.lobby.getGameVersionById(gameInfo.id)
                Logger.d { "Starting to download ${gameInfo.id} -> $version" }
            } catch (throwable: java.lang.Exception) {
                Logger.e(throwable) { "Error on getting loading game" }
            }
        }
        // Example: with A and B active, a request for C pauses it, queues it and marks it Paused.
        // When A reports Downloaded, A's slot is freed and startQueuedDownload calls startDownload
        // for C.
        postToWorkerThread {
            if (activeDownloadDeque.contains(gameInfo.id)) {
                return@postToWorkerThread
            }
            if (activeDownloadDeque.size == MAX_GAME_DOWNLOAD_PARALLEL_COUNT) {
                // pauseDownload posts its own task, so C enters the queue after this task
                // finishes.
                pauseDownload(gameInfo, true)
                GameDownloadInfoProvider.getGameDownloadInfo(gameInfo.id)?.apply {
                    state = GameState.Paused
                }
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameInfo.id))
            } else {
                // Removes the game from the queue before making it active, so a queued game that
                // gets a slot is not started twice.
                removeInvalidFiles(gameInfo)
                queuedDownloadDeque.remove(gameInfo.id)
                activeDownloadDeque.offerFirst(gameInfo.id)
                createDownloadItems(gameInfo).forEach {
                    downloadManager.download(it)
                }
            }
        }
    }

    private fun removeInvalidFiles(gameInfo: GameInfo) {
        val gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo)

        // Do not remove files of current version
        val validDirectories = gamesRepository.getGames()
            .map { multiSlotGame -> gameWrapper.getDownloadedGameVersionDirectory(context, multiSlotGame) }
            .toMutableList()

        // Every repository game's version directory is kept. Any other entry beside them is
        // deleted asynchronously, and an empty repository list deletes nothing.
        val parent = validDirectories.firstOrNull()?.parentFile
        parent?.listFiles()?.forEach { file ->
            if (!validDirectories.contains(file)) {
                ioScopeNonCancelable.launch {
                    try {
                        removeDirectory(file)
                        Logger.i { "Remove directory at: ${file.absolutePath} successful" }
                    } catch (throwable: Throwable) {
                        Logger.e(throwable) { "Error on removing directory" }
                    }
                }
            }
        }
    }

    /**
     * With shouldBeAddedToQueue true, the game moves from the active deque to the queue. With
     * false, its slot is given to the next queued game.
     */
    fun pauseDownload(gameInfo: GameInfo?, shouldBeAddedToQueue: Boolean) {
        postToWorkerThread {
            activeDownloadDeque.remove(gameInfo!!.id)
            if (shouldBeAddedToQueue) {
                queuedDownloadDeque.offerFirst(gameInfo.id)
            }
            createDownloadItems(gameInfo).forEach {
                downloadManager.pauseDownload(it)
            }
            if (!shouldBeAddedToQueue) {
                startQueuedDownload()
            }
        }
    }

    /**
     * Other states leave both deques unchanged.
     */
    private fun updateDownloadDeques(gameState: GameState, gameId: String) {
        when (gameState) {
            GameState.Failed,
            GameState.Downloaded,
            GameState.Non -> {
                postToWorkerThread {
                    activeDownloadDeque.remove(gameId)
                    startQueuedDownload()
                }
            }

            else -> {}
        }
    }

    /**
     * peekLast does not remove the id; startDownload removes it once a slot is free. If the game
     * is no longer in the repository, it stays queued.
     */
    private fun startQueuedDownload() {
        postToWorkerThread {
            queuedDownloadDeque.peekLast()
                ?.let { gamesRepository.getGame(it) }
                ?.let { startDownload(it) }
        }
    }

    private fun cleanUpDownloadInfo(id: String) {
        DownloadItemProvider.instance.cleanUp(id)
    }

    private fun createDownloadItems(gameInfo: GameInfo): List<DownloadItem> =
        DownloadItemProvider.instance.forGame(gameInfo, GameWrapperFactory.getGameWrapper(gameInfo), context)

    /**
     * Paused becomes Non, and interrupted update states go back to CheckingUpdate. CheckingUpdate
     * and Installed are kept, and every other state becomes Non. Dependencies are reset
     * recursively in the same way.
     */
    private fun resetState(downloadInfo: GameDownloadInfo) {
        when (downloadInfo.state) {
            GameState.Paused -> downloadInfo.state = GameState.Non
            GameState.WaitingForUpdate,
            GameState.Updating,
            GameState.InstallingUpdate -> downloadInfo.state = GameState.CheckingUpdate
            GameState.CheckingUpdate,
            GameState.Installed -> {}

            else -> downloadInfo.state = GameState.Non
        }
        downloadInfo.dependencies.forEach(::resetState)
    }

    /**
     * Synchronized so that two callers cannot both see a thread that is not alive and call start
     * twice, which throws IllegalThreadStateException.
     */
    @Synchronized
    private fun postToWorkerThread(task: Runnable) {
        if (!workerThread.isAlive) {
            workerThread.start()
            workerThread.prepare()
        }
        workerThread.post(task)
    }

    /**
     * Sets the state to Non at once without emitting an event. Removing the game from the queue
     * and cancelling its items happen later on the worker thread.
     */
    fun cancelDownload(gameInfo: GameInfo) {
        GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(context, gameInfo).state = GameState.Non
        postToWorkerThread {
            queuedDownloadDeque.remove(gameInfo.id)
            createDownloadItems(gameInfo).forEach {
                downloadManager.cancelDownload(it)
            }
        }
    }

    override fun queueGameUpdate(gameInfo: GameInfo) =
        queueDownload(gameInfo)

    override fun downloadGameUpdate(gameInfo: GameInfo) =
        startDownload(gameInfo)

    override fun installGameUpdate(gameDownloadInfo: GameDownloadInfo, downloadItem: DownloadItem) =
        installModule(gameDownloadInfo, downloadItem)

    /**
     * Installs the downloaded files and cleans up the download manager entry before publishing
     * Installed and the completed game. Any throwable sets the state back to Non and is emitted as
     * an error.
     */
    private fun installModule(gameDownloadInfo: GameDownloadInfo, downloadItem: DownloadItem) {
        val files = downloadItem.files
        val gameId = gameIdForDownloadItem(downloadItem)
        ioScopeNonCancelable.launch {
            try {
                gamePackageManager.installGamePackage(files)
                downloadManager.cleanUp(downloadItem.id)
                gameDownloadInfo.state = GameState.Installed
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameId))
                onNext(gameDownloadedFlow, gamesRepository.getLobbyGame(gameId)!!)
            } catch (throwable: Throwable) {
                gameDownloadInfo.state = GameState.Non
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(gameId))
                onNext(gamesErrorSharedFlow, throwable)
            }
        }
    }


    private fun showDebugUpdatedFiles(
        context: Context,
        gameInfo: GameInfo,
        items: List<DownloadItem>
    ) {
    }

    /**
     * The free-space check and the start both run on the worker thread.
     */
    fun queueDownload(gameInfo: GameInfo) {
        postToWorkerThread(queueDownloadTask(gameInfo))
    }

    companion object {
        /**
         * Checked by startDownload against the size of the active deque.
         */
        const val MAX_GAME_DOWNLOAD_PARALLEL_COUNT = 2
        /**
         * Used by queueDownloadTask as the factor applied to the total download size.
         */
        const val FREE_SPACE_LIMIT_MULTIPLIER = 3
    }
}
