// Stand-in for the game platform's client protocol type UMSGW_GetNonIdTempTokenResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

class UMSGW_GetNonIdTempTokenResponse(
    val token: String = ""
)
