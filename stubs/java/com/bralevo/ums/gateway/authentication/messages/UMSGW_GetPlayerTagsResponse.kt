// Stand-in for the game platform's client protocol type UMSGW_GetPlayerTagsResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

import com.bralevo.core.client.ums.info.PlayerTagData

class UMSGW_GetPlayerTagsResponse(
    var tags: List<PlayerTagData> = emptyList()
)
