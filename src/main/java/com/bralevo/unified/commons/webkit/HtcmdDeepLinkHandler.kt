package com.bralevo.unified.commons.webkit

import com.bralevo.middle.deeplink.DeepLinkNavigator

/** A page's "deeplink" command: the app opens the screen its "link" names, as a deep link would. */
class HtcmdDeepLinkHandler(private val deepLinkNavigator: DeepLinkNavigator) : HtcmdCommandHandler {

    override fun onCommand(command: Htcmd) {
        command["link"]?.let { deepLinkNavigator.navigate(it) }
    }
}
