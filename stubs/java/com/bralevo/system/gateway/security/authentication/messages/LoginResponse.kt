// Stand-in for the game platform's client protocol type LoginResponse: plain data the JSON socket carries.
package com.bralevo.system.gateway.security.authentication.messages

/** The casino's answer to a good login. */
class LoginResponse(
    val token: Token = Token()
) {
    class Token(
        val currency: String = "",
        val loginTime: String = "",
        val playerJurisdictions: String? = null
    )
}
