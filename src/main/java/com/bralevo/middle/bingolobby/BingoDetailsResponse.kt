package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The answer to LobbyRoomInformation: the room asked for, or an Error.
 */
@Root(name = "Response", strict = false)
data class BingoDetailsResponse @JvmOverloads constructor(
    @field:Attribute(name = "timestamp", required = false)
    var timestamp: String? = null,

    @field:Element(name = "Error", required = false)
    var error: BingoErrorModel? = null,

    @field:Element(name = "LobbyRoomInformation", required = false)
    var room: BingoRoomModel? = null
)
