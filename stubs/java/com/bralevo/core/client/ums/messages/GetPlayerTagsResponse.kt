// Stand-in for the game platform's client protocol type GetPlayerTagsResponse: plain data the JSON socket carries.
package com.bralevo.core.client.ums.messages

import com.bralevo.core.client.ums.info.PlayerTagData

class GetPlayerTagsResponse(
    var tags: List<PlayerTagData> = emptyList()
)
