package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler

/** A page's "openCustomTab" command: its "url" opens in a browser tab over the app. */
class OpenCustomTabHandler(private val view: View) : HtcmdCommandHandler {

    interface View {
        fun loadUrlInCustomTab(url: String)
    }

    override fun onCommand(command: Htcmd) {
        command["url"]?.let { view.loadUrlInCustomTab(it) }
    }
}
