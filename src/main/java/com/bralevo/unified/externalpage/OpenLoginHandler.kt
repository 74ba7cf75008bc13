/*
 * Reacts to the page's openLogin command by showing the login screen through the header navigator,
 * then telling the landing-page helper that the login started from home.
 */
package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.header.HeaderContract

class OpenLoginHandler(
    private val navigator: ExternalPageContract.Navigator,
    private val presenter: ExternalPagePresenter,
) : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        (navigator as HeaderContract.Navigator).showLogin()
        presenter.middleLayer.landingPageHelper.startLoginFromHome()
    }
}
