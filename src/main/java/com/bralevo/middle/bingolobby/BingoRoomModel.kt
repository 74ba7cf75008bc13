package com.bralevo.middle.bingolobby

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * One bingo room: its game, ticket price and jackpot as the server formats them, the players
 * seated and the seconds until its next game starts.
 */
@Root(strict = false)
data class BingoRoomModel @JvmOverloads constructor(
    @field:Attribute(name = "gameName")
    var gameName: String? = null,

    @field:Attribute(name = "displayName", required = false)
    var displayName: String? = null,

    @field:Attribute(name = "gameType", required = false)
    var gameType: String? = null,

    @field:Attribute(name = "ticketPrice", required = false)
    var ticketPrice: String? = null,

    @field:Attribute(name = "jackpot", required = false)
    var jackpot: String? = null,

    @field:Attribute(name = "players", required = false)
    var players: Int = 0,

    @field:Attribute(name = "startsIn", required = false)
    var startsIn: Long = 0
)
