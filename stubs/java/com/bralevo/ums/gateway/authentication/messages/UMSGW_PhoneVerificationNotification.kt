// Stand-in for the game platform's client protocol type UMSGW_PhoneVerificationNotification: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/**
 * UMS asks the player to confirm their phone with the code it texted: [cellPhone] is where it was
 * sent (absent when it may not be shown), [resendEnabled] whether another code may be asked for,
 * after [resendDelaySeconds].
 */
class UMSGW_PhoneVerificationNotification(
    val data: Data = Data()
) {
    class Data(
        val cellPhone: String? = null,
        val resendEnabled: Boolean = false,
        val resendDelaySeconds: Int = 0
    )
}
