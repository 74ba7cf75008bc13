// Stand-in for the game platform's client protocol type LoginErrorResponse: plain data the JSON socket carries.
package com.bralevo.system.gateway.security.authentication.messages

/** The casino's answer to a refused login. */
class LoginErrorResponse(
    val errorCode: Int = 0,
    val message: String? = null
)
