package com.bralevo.game

import androidx.fragment.app.FragmentActivity
import com.bralevo.game.download.GameState
import com.bralevo.game.multiplegames.MultipleGamesManagerImpl
import com.bralevo.middle.Lobby
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.jackpot.JackpotManager
import com.bralevo.middle.model.Category
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import java.util.Objects
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The games a lobby offers: their packages (download, update, pause, cancel, remove), favourites,
 * jackpots, and starting a game.
 */
interface GameLayer {

    val isInitialized: Boolean
    val gameManagement: GameManagement
    val gameSwitcher: GameSwitcherImpl
    val multipleGamesManager: MultipleGamesManagerImpl

    fun init(middleLayer: MiddleLayer, lobby: Lobby)

    fun buildGameBetPerLineString(betsArray: List<Long>?, formattedBetsPerLine: String?): String
    fun isGameInForeground(gameCode: String?): Boolean
    fun copyGamesFromAssets()
    fun removeUnnecessaryGames()
    fun isQuickSwitchSupported(gameInfo: GameInfo): Boolean
    fun isDemoModeSupported(gameInfo: GameInfo): Boolean
    fun isDemoModeLoggedInSupported(gameInfo: GameInfo): Boolean
    fun getGameState(gameInfo: GameInfo): GameState
    fun getGameInstallationDate(game: LobbyGameInfo): Long
    fun isFavorite(gameInfo: GameInfo): Boolean
    suspend fun addFavorite(gameInfo: GameInfo)
    suspend fun removeFavorite(gameInfo: GameInfo)
    fun getFavorites(): Flow<List<LobbyGameInfo>>
    fun getGameStateFlow(): Flow<StateChangedEvent>
    fun getGameDownloadErrorsFlow(): Flow<Throwable>
    fun getGameDownloadProgressFlow(gameInfo: GameInfo): Flow<ProgressEvent>
    fun getGameDownloadingProgress(gameInfo: GameInfo): Int
    fun updateGame(gameInfo: GameInfo, skipWifiCheck: Boolean)
    fun startGame(activity: FragmentActivity, launchGameParams: LaunchGameParams)
    fun switchGame(activity: FragmentActivity, launchGameParams: LaunchGameParams)
    fun downloadGamesFromPreviousBuilds()
    fun updateGames(gameTechnology: String)
    fun updateGames(gameTechnology: String, gamesToUpdate: List<GameInfo>)
    fun getSimpleGameJackpotFlow(gameInfo: GameInfo): Flow<String>
    suspend fun getInstantJackpotList(): List<JackpotManager.JackpotInfo>?
    fun getCategory(id: String): Category?
    fun getLobbyGames(category: Category): List<LobbyGameInfo>
    suspend fun gameUpdatedByIdNotify(id: String)

    /** The ids of the games whose data changed, as [gameUpdatedByIdNotify] tells them. */
    val gameUpdatedByIdFlow: SharedFlow<String>
    fun downloadGame(gameInfo: GameInfo, skipWifiCheck: Boolean)
    fun downloadGame(gameInfo: GameInfo)
    fun cancelDownload(gameInfo: GameInfo)
    fun pauseDownload(gameInfo: GameInfo)
    fun removeGame(gameInfo: GameInfo)
    fun removeGames(games: List<LobbyGameInfo>)

    /** Every game of the lobby, whatever the content filter keeps. */
    fun getAllGames(): List<LobbyGameInfo>

    /** A first launch's favourites: the games already on the device. */
    suspend fun initFavoriteGames()
    suspend fun getGameSize(gameInfo: GameInfo): Long?
    suspend fun getDownloadedGameSize(gameInfo: GameInfo): Long?

    /**
     * A game's download state changed; no id means any game may have changed.
     */
    class StateChangedEvent(val gameId: String? = null)

    /** A game's download progress; its kind tells the state the game is in (a plain event: none of these). */
    open class ProgressEvent(val gameId: String, val downloadedSize: Long, val totalSize: Long) {
        val percentageProgress: Int
            get() = if (totalSize > 0) (downloadedSize * 100 / totalSize).toInt() else 0
        val progress: Int
            get() = percentageProgress

        override fun equals(other: Any?): Boolean = other is ProgressEvent && other.javaClass == javaClass &&
            other.gameId == gameId && other.downloadedSize == downloadedSize && other.totalSize == totalSize

        override fun hashCode(): Int = Objects.hash(javaClass, gameId, downloadedSize, totalSize)

        class Downloading(gameId: String, downloadedSize: Long, totalSize: Long) : ProgressEvent(gameId, downloadedSize, totalSize)
        class Updating(gameId: String, downloadedSize: Long, totalSize: Long) : ProgressEvent(gameId, downloadedSize, totalSize)
        class Installing(gameId: String, downloadedSize: Long, totalSize: Long) : ProgressEvent(gameId, downloadedSize, totalSize)
        class Paused(gameId: String, downloadedSize: Long, totalSize: Long) : ProgressEvent(gameId, downloadedSize, totalSize)
        class Error(gameId: String, downloadedSize: Long, totalSize: Long) : ProgressEvent(gameId, downloadedSize, totalSize)

        companion object {
            /** The event of the kind the game's state gives. */
            fun forState(state: GameState, gameId: String, downloadedSize: Long, totalSize: Long): ProgressEvent = when (state) {
                GameState.Downloading -> Downloading(gameId, downloadedSize, totalSize)
                GameState.Updating -> Updating(gameId, downloadedSize, totalSize)
                GameState.Installing, GameState.InstallingUpdate -> Installing(gameId, downloadedSize, totalSize)
                GameState.Paused -> Paused(gameId, downloadedSize, totalSize)
                GameState.Failed -> Error(gameId, downloadedSize, totalSize)
                else -> ProgressEvent(gameId, downloadedSize, totalSize)
            }
        }
    }

    class NoInternetException(val gameInfo: GameInfo) : Exception("No internet connection")
    class OnlyWifiException(val gameInfo: GameInfo) : Exception("Downloads are allowed over Wi-Fi only")
    class GameLimitReachedException(val gameInfo: GameInfo) : Exception("Downloaded games limit reached")
    class NotEnoughSpaceException : Exception("Not enough space")

    object Helper {
        fun analyticsParams(source: String = "", entryPoint: String = ""): Map<String, String> =
            mapOf("{source}" to source, "{game_source}" to entryPoint)
    }
}
