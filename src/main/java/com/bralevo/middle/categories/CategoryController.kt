package com.bralevo.middle.categories

import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.model.Category
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * The lobby's categories: those of the game content config that hold at least one of the lobby's
 * games, in the config's order.
 */
class CategoryController(private val gamesRepository: GamesRepository) {

    var lobbyCategories: List<Category> = emptyList()
        private set

    fun updateLobbyCategories(games: List<LobbyGameInfo>) {
        val ids = games.mapTo(HashSet()) { it.id }
        lobbyCategories = gamesRepository.getCategories().filter { category ->
            gamesRepository.getLobbyGames(category).any { it.id in ids }
        }
    }
}
