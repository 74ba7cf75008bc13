package com.bralevo.middle.windowsession

import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification

/** A bonus the server offered in the window session; [gamesCode] names the games it is for, if any. */
class WindowSessionBonus(
    override val windowSessionNotification: WindowSessionNotification,
    override val message: String,
    val gamesCode: List<String> = emptyList()
) : BonusNotification
