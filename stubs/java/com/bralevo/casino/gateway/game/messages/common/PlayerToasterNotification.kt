// Stand-in for the game platform's client protocol type PlayerToasterNotification: plain data the JSON socket carries.
package com.bralevo.casino.gateway.game.messages.common

/** A short engagement message shown as a toaster; [Data.dialogInfoJson] is its dialog JSON. */
class PlayerToasterNotification(
    val data: Data = Data()
) {
    class Data(
        val dialogInfoJson: String = ""
    )
}
