package com.bralevo.game

import android.content.Context
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl
import com.bralevo.unified.commons.model.GameInfo

/**
 * Keeps the game in the foreground: the one last started or switched to.
 */
class GameSwitcherImpl(
    private val repository: Repository,
    private val gamesRepository: GamesRepository,
    private val gameLayer: GameLayer,
    private val recentlyPlayed: RecentlyPlayedImpl,
    private val contentFilter: ContentFilter,
) {
    var currentGameInfo: GameInfo? = null
        private set

    fun onGameStart(context: Context, gameInfo: GameInfo) {
        currentGameInfo = gameInfo
    }

    fun onGameSwitch(context: Context, gameInfo: GameInfo) {
        currentGameInfo = gameInfo
    }

    fun onGameClose(gameId: String) {
        if (currentGameInfo?.id == gameId) currentGameInfo = null
    }
}
