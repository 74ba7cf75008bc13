package com.bralevo.unified.commons.game

import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.busy.BusyManager

/**
 * The activity a game screen runs in, as the game screen sees it.
 */
interface GameWrapper : NavigationValidator {
    val lobby: GamesLobbyInterface
    val busyManager: BusyManager
    val isOpenedGame: Boolean
    var isAutoPlay: Boolean
    fun updateRealMode(isRealMode: Boolean)
    fun showLogin()
    fun launchGame(params: LaunchGameParams)
    fun switchGame(params: LaunchGameParams)
    fun logOut()
    fun onGameStateChanged(isBusy: Boolean)
    fun openGameAdvisor(currentGameId: String, closeOnReturn: Boolean)
    fun closeForceFromWrapper(goToHomePage: Boolean)
}
