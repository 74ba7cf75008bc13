// Stand-in for the game platform's client service interface IWalletService: the network manager's proxy sends each call as a request.
package com.bralevo.ums.client.wallet.proxy.api

interface IWalletService {
    fun getPlayerLifetimeStatistics(
        startDate: String?,
        endDate: String?,
        statisticTypes: List<String>?,
        gameTypes: List<String>?,
        currency: String?
    )
}
