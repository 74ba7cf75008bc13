package com.bralevo.unified.commons.fa

import com.bralevo.unified.commons.webkit.Htcmd
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Blocks the app's own controls (back press) while a web page runs a step it must not be
 * interrupted in: "disableUI" blocks, "enableUI" and "close" unblock. One state for the whole app.
 */
class FAHelper : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        isUiBlocked().onNext(command.action == "disableUI")
    }

    companion object {
        private val uiBlocked = MutableStateFlow(false)

        fun isUiBlocked(): MutableStateFlow<Boolean> = uiBlocked
    }
}
