package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler

/** A page's "registrationCompleted" command: the host tells the user the account is made. */
class RegistrationCompletedHandler(private val navigator: Navigator?) : HtcmdCommandHandler {

    interface Navigator {
        fun showSuccessfulRegistrationMessage()
    }

    override fun onCommand(command: Htcmd) {
        navigator?.showSuccessfulRegistrationMessage()
    }
}
