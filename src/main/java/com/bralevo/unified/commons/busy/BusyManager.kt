package com.bralevo.unified.commons.busy

import java.util.concurrent.ConcurrentHashMap

/**
 * The busy state of each open game, by game id.
 */
class BusyManager {

    private val games = ConcurrentHashMap<String, GameBusyManager>()

    fun forGame(gameId: String): GameBusyManager = games.getOrPut(gameId) { GameBusyManager() }
}
