package com.bralevo.middle.windowsession

import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.casino.gateway.game.messages.common.PlayerBonusNotification
import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * The window session's bonuses over the platform socket. A new connection drops the handlers of
 * the last one, so the bonuses are asked for again on each connect and resubscribe.
 */
class WindowSessionServiceImpl(
    private val network: Network,
    private val userService: UserService,
    @Suppress("UNUSED_PARAMETER") repository: Repository
) : WindowSessionService {

    @OptIn(ExperimentalCoroutinesApi::class)
    override val bonuses: Flow<WindowSessionBonus>
        get() = merge(network.connectEventFlow, network.reSubscribeEventFlow)
            .flatMapLatest { network.networkManager.registerEventHandler(PlayerBonusNotification::class.java) }
            .map {
                WindowSessionBonus(
                    WindowSessionNotification(it.data.dialogId, it.data.isManualClose, it.data.survivesLogout),
                    it.data.message,
                    it.data.gamesCode
                )
            }

    override val loggedInFlow: Flow<Boolean>
        get() = userService.userStateFlow.map { it.isLoggedIn }.distinctUntilChanged()

    override fun acceptBonus(dialogId: String, accept: Boolean) {
        network.networkManager.getServiceImplementation(IGameService::class.java).acceptBonus(dialogId, accept)
    }
}
