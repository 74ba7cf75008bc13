package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The lobby's rooms as the last UpdateLobby answer lists them.
 */
@Root(name = "UpdateLobby", strict = false)
data class BingoUpdateLobbyModel @JvmOverloads constructor(
    @field:Attribute(name = "lobbyName", required = false)
    var lobbyName: String? = null,

    @field:ElementList(entry = "Room", inline = true, required = false)
    var rooms: MutableList<BingoRoomModel>? = null
)
