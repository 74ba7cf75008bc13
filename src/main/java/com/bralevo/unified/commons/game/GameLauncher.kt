package com.bralevo.unified.commons.game

/**
 * A screen that can start a game in real mode, as messages and alerts ask it to.
 */
interface GameLauncher {
    fun runGameForReal(gameId: String, analyticsParams: Map<String, String>, forcedLiveLaunch: Boolean = false)
}
