package com.bralevo.middle.userservice.game

import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.unified.commons.GamePreferences
import com.bralevo.unified.commons.game.user.UserGameService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The player's game mode, real money unless a game was started for fun, and the unfinished games
 * that can still be resumed in this lobby.
 */
class UserGameServiceImpl(
    private val middleLayer: IMiddleLayer,
    private val gamePreferences: GamePreferences
) : UserGameService {

    private val gameMode = MutableStateFlow(true)

    override var isRealMode: Boolean
        get() = gameMode.value
        set(value) {
            gameMode.value = value
        }

    override fun gameModeFlow(): Flow<Boolean> = gameMode

    /**
     * The platform's client protocol holds no call that lists unfinished games, so none are found
     * here; the caller then asks the suite for its pending games.
     */
    override suspend fun getBrokenGames(force: Boolean): BrokenGamesInfo = BrokenGamesInfo()

    /** Keeps the games this lobby knows, so that each one can be resumed. */
    override fun getFilteredBrokenGames(brokenGamesInfo: BrokenGamesInfo): BrokenGamesInfo {
        val games = brokenGamesInfo.games.filter { middleLayer.gamesRepository.getGame(it, true) != null }
        return if (brokenGamesInfo is BrokenGames) BrokenGames(games, brokenGamesInfo.isForce) else BrokenGamesInfo(games)
    }
}
