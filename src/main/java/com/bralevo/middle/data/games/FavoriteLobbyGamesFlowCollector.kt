/*
 * Turns each list of favorite records into a list of lobby games and hands it downstream. Records
 * are sorted by FavoritesDescendingComparator, then each game id is resolved through the
 * repository. Ids that resolve to null are dropped.
 */
package com.bralevo.middle.data.games

import com.bralevo.middle.model.favorites.GameRecord
import com.bralevo.unified.commons.model.LobbyGameInfo

import kotlinx.coroutines.flow.FlowCollector

class FavoriteLobbyGamesFlowCollector(
    private val downstream: FlowCollector<List<LobbyGameInfo>>,
    private val gamesRepository: GamesRepositoryImpl
) : FlowCollector<List<GameRecord>> {

    override suspend fun emit(value: List<GameRecord>) {
        downstream.emit(value.sortedWith(FavoritesDescendingComparator())
            .mapNotNull { gamesRepository.getLobbyGame(it.gameId) })
    }
}
