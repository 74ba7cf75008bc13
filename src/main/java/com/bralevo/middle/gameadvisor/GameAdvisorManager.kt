package com.bralevo.middle.gameadvisor

/** Game advisor data (advice on a game) kept per game. */
interface GameAdvisorManager {

    fun hasGameAdvisorData(gameId: String): Boolean

    fun removeFromCache(gameId: String)
}
