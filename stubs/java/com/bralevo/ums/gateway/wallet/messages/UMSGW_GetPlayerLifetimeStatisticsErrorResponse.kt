// Stand-in for the game platform's client protocol type UMSGW_GetPlayerLifetimeStatisticsErrorResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.wallet.messages

class UMSGW_GetPlayerLifetimeStatisticsErrorResponse
