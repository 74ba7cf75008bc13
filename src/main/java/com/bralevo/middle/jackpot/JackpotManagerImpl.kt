package com.bralevo.middle.jackpot

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.model.GameInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient

/**
 * Holds the jackpots known by id and shows a game's largest one as money. The jackpot feed is a
 * games server this app can't reach here, so nothing fills the table until one is added.
 */
class JackpotManagerImpl(
    private val userService: UserService,
    private val repository: Repository,
    private val gamesRepository: GamesRepository,
    private val multiDomain: MultiDomain,
    private val okHttpClient: OkHttpClient,
) : JackpotManager {

    private val jackpots = MutableStateFlow<Map<String, JackpotManager.JackpotInfo>>(emptyMap())

    override fun onStart() {
        // Started again on every connect; with no feed there is nothing to subscribe to.
    }

    override fun getSimpleGameJackpotFlow(gameInfo: GameInfo): Flow<String> {
        val ids = gameInfo.jackpotIds.orEmpty()
        return jackpots.map { known ->
            val amount = ids.mapNotNull { known[it]?.jackpotAmount }.maxOrNull()
            if (amount == null || amount <= 0L) "" else userService.formatMoney(amount)
        }.distinctUntilChanged()
    }

    suspend fun getInstantJackpotList(): List<JackpotManager.JackpotInfo>? =
        jackpots.value.values.toList().ifEmpty { null }
}
