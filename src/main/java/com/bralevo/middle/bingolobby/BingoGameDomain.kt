package com.bralevo.middle.bingolobby

/**
 * A bingo room as the lobby shows it: its game, type (the tab it is listed under), ticket price and
 * jackpot as the server formats them, the players seated and the seconds until its next game, as
 * they stood when the lobby answered.
 */
data class BingoGameDomain(
    val gameId: String,
    val name: String,
    val type: String,
    val ticketPrice: String?,
    val jackpot: String?,
    val players: Int,
    val startsInSeconds: Long
) {

    /** The seconds left until the game starts, [now] being [startedTime] plus what has passed since. */
    fun secondsLeft(startedTime: Long, now: Long = System.currentTimeMillis()): Long =
        (startsInSeconds - (now - startedTime) / 1000).coerceAtLeast(0)

    companion object {
        fun from(room: BingoRoomModel) = BingoGameDomain(
            gameId = room.gameName.orEmpty(),
            name = room.displayName ?: room.gameName.orEmpty(),
            type = room.gameType.orEmpty(),
            ticketPrice = room.ticketPrice,
            jackpot = room.jackpot,
            players = room.players,
            startsInSeconds = room.startsIn
        )
    }
}
