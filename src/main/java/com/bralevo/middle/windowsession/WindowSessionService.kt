package com.bralevo.middle.windowsession

import kotlinx.coroutines.flow.Flow

/** The server side of the window session's bonuses. */
interface WindowSessionService {

    /** The bonuses the server offers, while collected. */
    val bonuses: Flow<WindowSessionBonus>

    /** Whether the player is logged in, on each change. */
    val loggedInFlow: Flow<Boolean>

    fun acceptBonus(dialogId: String, accept: Boolean)
}
