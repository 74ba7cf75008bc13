package com.bralevo.middle.ums.message

import com.bralevo.middle.ums.message.data.GetPlayerInfoData

class GetPlayerInfoResponse(
    val data: GetPlayerInfoData = GetPlayerInfoData()
)
