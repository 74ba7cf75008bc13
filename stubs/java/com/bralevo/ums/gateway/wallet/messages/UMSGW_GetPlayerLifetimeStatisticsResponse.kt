// Stand-in for the game platform's client protocol type UMSGW_GetPlayerLifetimeStatisticsResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.wallet.messages

class UMSGW_GetPlayerLifetimeStatisticsResponse
