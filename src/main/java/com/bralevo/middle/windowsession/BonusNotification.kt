package com.bralevo.middle.windowsession

import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification

/** A bonus of the window session, as the lobby shows it. */
interface BonusNotification {
    val message: String

    /** Goes back, in the dialog's extras, to the screen that handles its buttons. */
    val windowSessionNotification: WindowSessionNotification
}
