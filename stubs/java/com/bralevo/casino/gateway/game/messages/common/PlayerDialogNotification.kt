// Stand-in for the game platform's client protocol type PlayerDialogNotification: plain data the JSON socket carries.
package com.bralevo.casino.gateway.game.messages.common

class PlayerDialogNotification(
    val data: Data = Data()
) {
    class Data(
        val dialogInfoJson: String = ""
    )
}
