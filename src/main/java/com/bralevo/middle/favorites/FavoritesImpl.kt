package com.bralevo.middle.favorites

import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import kotlinx.coroutines.flow.Flow

/**
 * The player's favourite games, kept in the games database as favourite actions; the favourites
 * flow lists the newest first.
 */
class FavoritesImpl(
    private val network: Network,
    private val userService: UserService,
    private val gamesRepository: GamesRepository,
    private val analytics: Analytics,
) {

    fun isFavorite(gameInfo: GameInfo): Boolean = gamesRepository.isFavorite(gameInfo.id)

    suspend fun addFavorite(gameInfo: GameInfo) {
        gamesRepository.addFavoriteAction(gameInfo.id, true)
    }

    suspend fun removeFavorite(gameInfo: GameInfo) {
        gamesRepository.addFavoriteAction(gameInfo.id, false)
    }

    fun getFavorites(): Flow<List<LobbyGameInfo>> = gamesRepository.getFavorites()
}
