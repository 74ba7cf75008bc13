package com.bralevo.middle.gameadvisor

import com.bralevo.middle.data.Repository
import com.bralevo.middle.ums.UmsService

/** Holds the advisor data received per game; a game's entry goes when it is removed. */
class GameAdvisorManagerImpl(
    repository: Repository,
    umsService: UmsService
) : GameAdvisorManager {

    private val cache = HashMap<String, String>()

    override fun hasGameAdvisorData(gameId: String): Boolean = synchronized(cache) { cache.containsKey(gameId) }

    override fun removeFromCache(gameId: String) {
        synchronized(cache) { cache.remove(gameId) }
    }
}
