package com.bralevo.unified.commons.game.user

import com.bralevo.middle.userservice.BrokenGamesInfo
import kotlinx.coroutines.flow.Flow

/**
 * The player's game side: real or demo mode, and the games left unfinished on the server.
 */
interface UserGameService {
    var isRealMode: Boolean
    fun gameModeFlow(): Flow<Boolean>
    suspend fun getBrokenGames(force: Boolean): BrokenGamesInfo
    fun getFilteredBrokenGames(brokenGamesInfo: BrokenGamesInfo): BrokenGamesInfo
}
