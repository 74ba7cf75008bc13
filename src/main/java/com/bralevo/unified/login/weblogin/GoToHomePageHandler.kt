package com.bralevo.unified.login.weblogin

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.login.BaseLoginContract

/** The login page's "goToHomePage" command: the login closes and the lobby shows. */
class GoToHomePageHandler(private val navigator: BaseLoginContract.Navigator?) : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        navigator?.goToMainScreen()
    }
}
