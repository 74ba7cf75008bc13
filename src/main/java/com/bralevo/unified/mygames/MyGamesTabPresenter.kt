package com.bralevo.unified.mygames

import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.games.GamesWithExplanationContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * A "My games" tab's games while the tab is shown: the favourites, or the games downloaded and ready to play.
 */
class MyGamesTabPresenter(
    private val view: GamesWithExplanationContract.View,
    private val middle: MiddleLayer,
    private val scope: CoroutineScope,
    private val favorites: Boolean
) : GamesWithExplanationContract.Presenter {

    private var job: Job? = null

    override fun setActive(activeState: Boolean) {
        job?.cancel()
        job = if (activeState) {
            games().onEach { if (it.isEmpty()) view.showNoGamesView() else view.showGames(it) }.launchIn(scope)
        } else null
    }

    private fun games(): Flow<List<LobbyGameInfo>> = if (favorites) {
        middle.gameLayer.getFavorites()
    } else {
        middle.gameLayer.getGameStateFlow().map { }.onStart { emit(Unit) }.map {
            middle.gamesRepository.lobbyGames.filter { middle.gameLayer.getGameState(it) in READY_STATES }
        }
    }

    companion object {
        private val READY_STATES = setOf(GameState.Downloaded, GameState.Installed)
    }
}
