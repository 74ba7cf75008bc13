package com.bralevo.middle.search

import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * Searches the lobby's games by name, ignoring case.
 */
class SearchImpl(private val gamesRepository: GamesRepository) {

    fun search(text: String): List<LobbyGameInfo> {
        val query = text.trim()
        if (query.isEmpty()) return emptyList()
        return gamesRepository.lobbyGames.filter { it.name.contains(query, ignoreCase = true) }
    }
}
