package com.bralevo.middle.ums.message

/**
 * The UMS answer to a login with the temporary token PAS issued: who the player is, when they last
 * logged in, and the server's clock (epoch ms, its zone) and the session's running time (ms).
 */
class UmsLoginByTokenResponse(
    val userId: String = "",
    val userName: String = "",
    val lastLogin: String? = null,
    val serverTime: Long = 0,
    val serverTimeZone: String = "",
    val sessionDuration: Long = 0
)
