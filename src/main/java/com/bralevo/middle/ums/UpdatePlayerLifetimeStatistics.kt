/*
 * Suspends the caller until the wallet gateway answers a player lifetime statistics request, or
 * returns at once when there is no network connection. The continuation goes to both a success
 * handler and an error handler, so either kind of reply can end the wait.
 */
package com.bralevo.middle.ums

import com.bralevo.ums.client.wallet.proxy.api.IWalletService
import com.bralevo.ums.gateway.wallet.messages.UMSGW_GetPlayerLifetimeStatisticsErrorResponse
import com.bralevo.ums.gateway.wallet.messages.UMSGW_GetPlayerLifetimeStatisticsResponse
import com.bralevo.unified.utils.corouatines.complete
import kotlin.coroutines.suspendCoroutine

internal suspend fun UmsService.updatePlayerLifetimeStatistics() = suspendCoroutine<Unit> {
    val networkManager = network.networkManager
    // With no connection no reply could come, so the coroutine finishes here and no request is
    // sent.
    if (!networkManager.hasConnection()) return@suspendCoroutine it.complete()
    val successHandler = PlayerLifetimeStatisticsHandler(networkManager, this, it)
    val errorHandler = PlayerLifetimeStatisticsErrorHandler(networkManager, it)
    // Both handlers are registered before the request is sent, so a fast reply still finds them.
    networkManager.registerEventHandler(successHandler, UMSGW_GetPlayerLifetimeStatisticsResponse::class.java)
    networkManager.registerEventHandler(errorHandler, UMSGW_GetPlayerLifetimeStatisticsErrorResponse::class.java)

    // Only the statistic types from the licensee's subscription settings are sent; every other
    // argument is null.
    this.network.networkManager.getServiceImplementation(IWalletService::class.java).getPlayerLifetimeStatistics(
        null,
        null,
        repository.configs.licenseeSettings.subscriptions.statistics.statisticTypes,
        null,
        null
    )
}
