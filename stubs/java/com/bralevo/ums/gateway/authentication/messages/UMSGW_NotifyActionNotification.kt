// Stand-in for the game platform's client protocol type UMSGW_NotifyActionNotification: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/**
 * A message UMS holds for the player, of one of the dialog types the client subscribed to
 * ("bonus" ones are to be accepted or declined).
 */
class UMSGW_NotifyActionNotification(
    val data: Data = Data()
) {
    class Data(
        val actionId: String = "",
        val actionType: String = "",
        val message: String = "",
        val withGames: Boolean = false
    )
}
