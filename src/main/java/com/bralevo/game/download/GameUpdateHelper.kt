package com.bralevo.game.download

import android.content.Context
import com.bralevo.game.GameLayer
import com.bralevo.game.GameWrapperFactory
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.downloadmanager.DownloadItem
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Updates installed games: each is marked WaitingForUpdate and queued through the [Delegate],
 * which downloads the package again (only files newer on the server) and installs it.
 */
internal class GameUpdateHelper(
    private val context: Context,
    private val repository: Repository,
    private val gamesRepository: GamesRepository,
    private val downloadManager: DownloadManager,
    private val gamePackageManager: GamePackageManager,
    private val gamesStateFlow: MutableSharedFlow<GameLayer.StateChangedEvent>,
    private val delegate: Delegate,
) {

    interface Delegate {
        fun queueGameUpdate(gameInfo: GameInfo)
        fun downloadGameUpdate(gameInfo: GameInfo)
        fun installGameUpdate(gameDownloadInfo: GameDownloadInfo, downloadItem: DownloadItem)
    }

    fun onStart() {}

    fun updateGames(gameTechnology: String) =
        updateGames(gameTechnology, gamesRepository.getGames().filter { it.gameTechnology == gameTechnology })

    /**
     * Only installed games (or ones still checking for an update) are updated.
     */
    fun updateGames(gameTechnology: String, gamesToUpdate: List<GameInfo>) {
        gamesToUpdate.filter { it.gameTechnology == gameTechnology && GameWrapperFactory.hasGameWrapper(it) }.forEach { game ->
            val info = GameWrapperFactory.getGameWrapper(game).createDownloadInfo(context, game)
            if (info.state == GameState.Installed || info.state == GameState.CheckingUpdate) {
                info.state = GameState.WaitingForUpdate
                onNext(gamesStateFlow, GameLayer.StateChangedEvent(game.id))
                delegate.queueGameUpdate(game)
            }
        }
    }
}
