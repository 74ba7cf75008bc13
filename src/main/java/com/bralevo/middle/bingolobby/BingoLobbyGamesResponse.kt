/*
 * Maps a Simple XML "Response" element onto a data class holding its timestamp attribute, an
 * optional Error child and an UpdateLobby child, with strict = false letting unknown elements pass
 * and @JvmOverloads giving a no-argument constructor.
 */
package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Response", strict = false)
data class BingoLobbyGamesResponse
@JvmOverloads
constructor(
        @field:Attribute(name = "timestamp")
        var timestamp: String? = null,

        @field:Element(name = "Error", required = false)
        var error: BingoErrorModel? = null,

        @field:Element(name = "UpdateLobby")
        var updateLobbyModel: BingoUpdateLobbyModel? = null
)
