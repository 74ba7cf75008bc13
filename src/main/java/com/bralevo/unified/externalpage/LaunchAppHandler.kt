package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler

/**
 * The page's "launchApp" command (the maintenance page's, once it is over): the app starts again
 * from its splash screen, which checks the maintenance state anew.
 */
class LaunchAppHandler(private val navigator: ExternalPageContract.Navigator) : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        navigator.launchApp(true)
    }
}
