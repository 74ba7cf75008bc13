package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.localization.I18N

/** The page has no address in the configuration: retrying can't help, so the alert only closes it. */
class HandleErrorUrlNotAvailableAction(private val view: ExternalPageContract.View) : () -> Unit {

    override fun invoke() {
        view.showRetryDialog(I18N.get("LOBBY_EXTERNAL_PAGE_CANT_OPEN_PAGE"), 4)
    }
}
