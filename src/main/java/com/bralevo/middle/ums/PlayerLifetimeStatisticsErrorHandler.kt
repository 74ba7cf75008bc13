package com.bralevo.middle.ums

import com.bralevo.core.client.api.IEventHandler
import com.bralevo.ums.gateway.wallet.messages.UMSGW_GetPlayerLifetimeStatisticsErrorResponse
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.corouatines.complete
import kotlin.coroutines.Continuation

/** A refusal leaves the statistics as they were; the waiting call goes on, once. */
class PlayerLifetimeStatisticsErrorHandler(
    private val network: NCNetworkManager,
    private val continuation: Continuation<Unit>
) : IEventHandler<UMSGW_GetPlayerLifetimeStatisticsErrorResponse> {
    override fun handle(event: UMSGW_GetPlayerLifetimeStatisticsErrorResponse) {
        network.unregisterEventHandler(this, UMSGW_GetPlayerLifetimeStatisticsErrorResponse::class.java)
        continuation.complete()
    }
}
