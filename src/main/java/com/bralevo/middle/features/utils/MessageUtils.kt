package com.bralevo.middle.features.utils

import com.bralevo.middle.features.toastermessage.json.DialogInfo

object MessageUtils {

    /** A message that names no game belongs to the lobby. */
    fun isLobbyMessage(dialogInfo: DialogInfo): Boolean = dialogInfo.gameCode.isNullOrEmpty()
}
