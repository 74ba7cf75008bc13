package com.bralevo.unified.chat

import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.externalpage.ExternalPageFragment

/**
 * The licensee's own chat with support: the "chat" page of the URLs configuration, which carries
 * the player's web-chat token, shown as a page of the app.
 */
object ChatFragment {

    const val CHAT_URL_ID = "chat"

    fun newInstance(): ExternalPageFragment =
        ExternalPageFragment.forUrlId(I18N.get("LOBBY_CHAT_WINDOW_HEADER_TITLE"), CHAT_URL_ID, noDeposit = true)
}
