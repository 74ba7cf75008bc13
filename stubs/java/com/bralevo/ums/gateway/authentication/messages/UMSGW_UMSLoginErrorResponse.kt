// Stand-in for the game platform's client protocol type UMSGW_UMSLoginErrorResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

class UMSGW_UMSLoginErrorResponse(
    val errorCode: Int = 0,
    val message: String? = null
) {
    override fun toString(): String = "$errorCode $message"
}
