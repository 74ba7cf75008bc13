package com.bralevo.game.multiplegames

import android.content.Context
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager
import com.bralevo.unified.commons.game.user.UserGameService

/**
 * The game layer's manager of games open side by side; its interface names no members yet.
 */
class MultipleGamesManagerImpl(
    private val context: Context,
    private val gamesRepository: GamesRepository,
    private val recentlyPlayed: RecentlyPlayedImpl,
    private val userGameService: UserGameService,
) : MultipleGamesManager
