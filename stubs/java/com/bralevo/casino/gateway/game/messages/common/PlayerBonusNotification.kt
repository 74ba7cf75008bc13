// Stand-in for the game platform's client protocol type PlayerBonusNotification: plain data the JSON socket carries.
package com.bralevo.casino.gateway.game.messages.common

/**
 * A bonus offered in the player's game window session. [gamesCode] names the games it is for, if
 * any; [isManualClose] tells that the player closes it, [survivesLogout] that it waits through a
 * logout.
 */
class PlayerBonusNotification(
    val data: Data = Data()
) {
    class Data(
        val dialogId: String = "",
        val message: String = "",
        val isManualClose: Boolean = true,
        val survivesLogout: Boolean = false,
        val gamesCode: List<String> = emptyList()
    )
}
