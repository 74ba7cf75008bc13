package com.bralevo.middle.bingolobby

/**
 * The JSON answer to a bingo login; the session is secured only when loggedOn is true.
 */
data class BingoLoginResponse(val loggedOn: Boolean = false)
