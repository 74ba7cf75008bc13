// Stand-in for the game platform's client protocol type UMSGW_GetDynamicBalancesResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/** The player's balances of the types asked for, amounts in cents. */
class UMSGW_GetDynamicBalancesResponse(
    val balances: List<DynamicBalance> = emptyList()
) {
    class DynamicBalance(
        val balanceType: String = "",
        val amount: Long? = null,
        val currency: String = ""
    )
}
