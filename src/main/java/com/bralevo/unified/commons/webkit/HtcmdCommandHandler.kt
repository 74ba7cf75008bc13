package com.bralevo.unified.commons.webkit

/**
 * Acts on the commands of the names it is registered for with [HtcmdCommandManager].
 */
interface HtcmdCommandHandler {
    fun onCommand(command: Htcmd)
}
