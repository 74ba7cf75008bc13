package com.bralevo.game

import android.content.Context
import com.bralevo.game.download.GameState
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.AndroidUtils

/**
 * The download rules from the player's settings: Wi-Fi only, and the most games kept at once
 * (a limit below 1 means no limit).
 */
class GameManagementImpl(
    private val context: Context,
    private val gameLayer: GameLayer,
    private val gamesRepository: GamesRepository,
    private val settings: Settings,
) : GameManagement {

    override fun checkWifiOnly(): Boolean {
        return !settings.isWifiUpdateOnly || AndroidUtils.hasWiFiConnection(context)
    }

    override fun checkGameLimit(): Boolean {
        val limit = settings.gameLimit
        if (limit < 1) return true
        val kept = gamesRepository.getGames(true).count { gameLayer.getGameState(it) != GameState.Non }
        return kept < limit
    }
}
