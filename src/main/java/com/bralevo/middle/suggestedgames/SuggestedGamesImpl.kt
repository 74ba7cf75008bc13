package com.bralevo.middle.suggestedgames

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * The recently played category: the games played, then the brand's own games not played yet as
 * suggestions.
 */
class SuggestedGamesImpl(
    private val gamesRepository: GamesRepository,
    private val repository: Repository,
) {

    fun getMergedGamesList(recentlyPlayed: List<LobbyGameInfo>): List<LobbyGameInfo> {
        val playedIds = recentlyPlayed.map { it.id }.toSet()
        val suggested = gamesRepository.getBrandGamesIds()
            .filter { it !in playedIds }
            .mapNotNull { gamesRepository.getLobbyGame(it) }
        return recentlyPlayed + suggested
    }
}
