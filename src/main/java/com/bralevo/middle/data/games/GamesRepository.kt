package com.bralevo.middle.data.games

import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.model.config.filters.FilterData
import com.bralevo.middle.model.config.filters.FilterMode
import com.bralevo.middle.model.config.lobby.SearchMode
import com.bralevo.middle.model.favorites.FavoriteAction
import com.bralevo.middle.model.favorites.GameRecord
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameIntegrationInterface
import com.bralevo.unified.commons.model.LobbyGameInfo
import kotlinx.coroutines.flow.Flow

/**
 * The games and categories of the game content config, as the content filter lets them through,
 * and the player's favourites and recently played games.
 */
interface GamesRepository {

    /**
     * Narrows a list of lobby games beyond the content filter.
     */
    fun interface Filter {
        fun isAccepted(lobbyGameInfo: LobbyGameInfo): Boolean
    }

    val games: List<GameInfo>
    val lobbyGames: List<LobbyGameInfo>
    val gameFilters: List<FilterData>
    val bingoImagesUrl: String
    val isSelectedFirstCategory: Boolean
    val gameDetailsScreenVersion: GameDetailsScreenVersion
    val bingoGameTypeIcons: Map<String, List<String>>
    val isBingoGameInfoJpInfoEnabled: Boolean
    val isAutoscrollCategoryEnabled: Boolean
    val favoritesCount: Int
    val filterMode: FilterMode
    val searchMode: SearchMode

    fun getGames(skipContentFilter: Boolean = false): List<GameInfo>

    fun getLobbyGames(filter: Filter): List<LobbyGameInfo>

    fun getLobbyGames(category: Category): List<LobbyGameInfo>

    fun getLobbyGames(skipContentFilter: Boolean): List<LobbyGameInfo>

    fun getCategories(): List<Category>

    fun getCategory(id: String): Category?

    fun getGameIntegrationInterface(integrationType: GameInfo.IntegrationType): GameIntegrationInterface?

    fun getBrandGamesIds(): List<String>

    fun getGame(gameId: String, searchFullGameList: Boolean = false): GameInfo?

    fun getGameByExternalGameId(gameId: String): GameInfo?

    fun getLobbyGame(gameId: String?, searchFullGameList: Boolean = false): LobbyGameInfo?

    fun isFavorite(gameId: String): Boolean

    suspend fun addFavoriteAction(gameId: String, isFavorite: Boolean): FavoriteAction

    suspend fun getFavoriteActions(): List<FavoriteAction>

    suspend fun removeFavoriteActions(games: List<String>)

    suspend fun mergeWithFavoritesFromServer(games: List<String>)

    suspend fun removeLastPlayedDate(gameInfo: GameInfo)

    suspend fun saveLastPlayedDate(gameInfo: GameInfo, time: Long)

    suspend fun getRecentlyPlayed(): List<GameRecord>

    /**
     * The favourite lobby games, the latest favourite first, again after every change.
     */
    fun getFavorites(): Flow<List<LobbyGameInfo>>

    fun hasDownloadableContent(): Boolean

    fun isGameAvailable(gameId: String): Boolean

    fun getLocalizedGameType(lobbyGameInfo: LobbyGameInfo): String

    fun getImsGameId(externalId: String): String

    fun setUseDefaultCdn(isUseDefaultCdn: Boolean)

    fun setBuiltInGameContentConfig(gameContentConfig: GameContentConfig)

    fun setGameContentConfig(gameContentConfig: GameContentConfig)

    fun setGameContentConfig(gameContentConfig: GameContentConfig, assetsCdn: String?)
}
