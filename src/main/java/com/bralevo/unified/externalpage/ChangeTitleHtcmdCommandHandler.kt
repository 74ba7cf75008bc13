package com.bralevo.unified.externalpage

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler

/** A page's "changeTitle" command: the screen's header shows the page's "title". */
class ChangeTitleHtcmdCommandHandler(private val view: View) : HtcmdCommandHandler {

    interface View {
        fun setTitle(title: String?)
    }

    override fun onCommand(command: Htcmd) {
        view.setTitle(command["title"])
    }
}
