package com.bralevo.unified.gamemanagement.manual

import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Shows the downloaded games, newest installation first, again on each download state change; removes the selected
 * ones. With [selectAll], every game shown starts selected.
 */
class GameManagementManualPresenter(
    view: GameManagementManualContract.View,
    navigator: GameManagementManualContract.Navigator?,
    private val middle: MiddleLayer,
    private val scope: CoroutineScope,
    private val selectAll: Boolean = false
) : HeaderPresenter<GameManagementManualContract.View, GameManagementManualContract.Navigator>(view, navigator),
    GameManagementManualContract.Presenter {

    private val selected = mutableSetOf<String>()
    private val shown = mutableSetOf<String>()
    private var stateJob: Job? = null

    override fun onStart() {
        stateJob = middle.gameLayer.getGameStateFlow().onEach { showGames() }.launchIn(scope)
        showGames()
    }

    override fun onStop() {
        stateJob?.cancel()
    }

    private fun downloadedGames(): List<LobbyGameInfo> = middle.gamesRepository.lobbyGames
        .filter { middle.gameLayer.getGameState(it) in DOWNLOADED_STATES }
        .sortedByDescending { middle.gameLayer.getGameInstallationDate(it) }

    private fun showGames() {
        val games = downloadedGames()
        if (selectAll) selected.addAll(games.map { it.id }.filter { shown.add(it) })
        selected.retainAll(games.map { it.id }.toSet())
        view.showGames(games, selected)
    }

    override fun selectClicked(game: LobbyGameInfo, selected: Boolean) {
        if (selected) this.selected.add(game.id) else this.selected.remove(game.id)
    }

    override fun removeSelectedClicked() {
        downloadedGames().filter { it.id in selected }.forEach { middle.gameLayer.removeGame(it) }
        selected.clear()
        showGames()
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        navigator?.showGameDetails(gameInfo, view, SCREEN_NAME)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        scope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    companion object {
        const val SCREEN_NAME = "game_management"
        private val DOWNLOADED_STATES = setOf(
            GameState.Downloaded, GameState.Installed, GameState.CheckingUpdate, GameState.WaitingForUpdate
        )
    }
}
