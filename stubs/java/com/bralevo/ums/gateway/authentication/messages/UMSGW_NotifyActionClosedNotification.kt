// Stand-in for the game platform's client protocol type UMSGW_NotifyActionClosedNotification: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

class UMSGW_NotifyActionClosedNotification(
    val data: Data = Data()
) {
    class Data(
        val actionId: String = ""
    )
}
