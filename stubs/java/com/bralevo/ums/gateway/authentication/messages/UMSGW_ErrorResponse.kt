// Stand-in for the game platform's client protocol type UMSGW_ErrorResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/** UMS's refusal of a call, as {errorCode, message}. */
class UMSGW_ErrorResponse(
    val errorCode: Int = 0,
    val message: String? = null
) {
    override fun toString(): String = "$errorCode $message"
}
