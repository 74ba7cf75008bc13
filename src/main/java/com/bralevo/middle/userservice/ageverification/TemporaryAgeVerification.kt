package com.bralevo.middle.userservice.ageverification

import com.bralevo.unified.commons.game.LaunchGameParams

/**
 * Asks a player who isn't logged in to confirm their age once, before the first demo game, and
 * parks that game's launch until they do.
 */
interface TemporaryAgeVerification {

    /** The demo launch waiting for the confirmation, if any. */
    val gameParams: LaunchGameParams?

    fun needToVerify(): Boolean

    fun setGameParams(gameParams: LaunchGameParams)

    fun setVerified()
}
