package com.bralevo.middle.ums

import com.bralevo.core.client.api.IEventHandler
import com.bralevo.ums.gateway.wallet.messages.UMSGW_GetPlayerLifetimeStatisticsResponse
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.corouatines.complete
import kotlin.coroutines.Continuation

/** Keeps the statistics on the UMS service and resumes the waiting call, once. */
class PlayerLifetimeStatisticsHandler(
    private val network: NCNetworkManager,
    private val umsService: UmsService,
    private val continuation: Continuation<Unit>
) : IEventHandler<UMSGW_GetPlayerLifetimeStatisticsResponse> {
    override fun handle(event: UMSGW_GetPlayerLifetimeStatisticsResponse) {
        network.unregisterEventHandler(this, UMSGW_GetPlayerLifetimeStatisticsResponse::class.java)
        umsService.lifetimeStatistics = event.statistics
        continuation.complete()
    }
}
