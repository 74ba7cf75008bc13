package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.localization.I18N

/** The page's address couldn't be had for want of a connection: the player may retry or close. */
class HandleErrorNoConnectionAction(private val view: ExternalPageContract.View) : () -> Unit {

    override fun invoke() {
        view.showRetryDialog(I18N.get("LOBBY_NO_INTERNET_MESSAGE"), 1)
    }
}
