// Stand-in for the game platform's client protocol type UMSGW_GetPlayerLifetimeStatisticsResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.wallet.messages

/** The player's lifetime totals (cents) by statistic type. */
class UMSGW_GetPlayerLifetimeStatisticsResponse(
    val statistics: Map<String, Long> = emptyMap()
)
