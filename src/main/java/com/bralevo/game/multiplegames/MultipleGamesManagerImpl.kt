package com.bralevo.game.multiplegames

import android.content.Context
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager
import com.bralevo.unified.commons.game.user.UserGameService
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The game layer's manager of games open side by side.
 */
class MultipleGamesManagerImpl(
    private val context: Context,
    private val gamesRepository: GamesRepository,
    private val recentlyPlayed: RecentlyPlayedImpl,
    private val userGameService: UserGameService,
) : MultipleGamesManager {
    /** Whether more than one game is open side by side. */
    val isMultiGameStarted = MutableStateFlow(false)
}
