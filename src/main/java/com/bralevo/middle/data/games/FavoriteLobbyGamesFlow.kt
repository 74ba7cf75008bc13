/*
 * Wraps a flow of favorite records so that it emits lists of lobby games. Each call to collect
 * subscribes to upstream again. Every list that upstream emits goes through a
 * FavoriteLobbyGamesFlowCollector that holds the repository.
 */
package com.bralevo.middle.data.games

import com.bralevo.middle.model.favorites.GameRecord
import com.bralevo.unified.commons.model.LobbyGameInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps favorite records to lobby games, newest favorite first
class FavoriteLobbyGamesFlow(
    private val upstream: Flow<List<GameRecord>>,
    private val gamesRepository: GamesRepositoryImpl
) : Flow<List<LobbyGameInfo>> {

    override suspend fun collect(collector: FlowCollector<List<LobbyGameInfo>>) {
        upstream.collect(FavoriteLobbyGamesFlowCollector(collector, gamesRepository))
    }
}
