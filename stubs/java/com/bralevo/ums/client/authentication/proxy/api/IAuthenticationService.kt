// Stand-in for the game platform's client service interface IAuthenticationService: the network manager's proxy sends each call as a request.
package com.bralevo.ums.client.authentication.proxy.api

/** The UMS authentication calls. */
interface IAuthenticationService {
    fun getDynamicBalances(balanceTypes: List<String>)

    /** Logs in to UMS with the temporary token PAS issued; answered by UmsLoginByTokenResponse. */
    fun loginWithTempToken(userName: String, token: String)

    fun getPlayerInfo()

    fun getPlayerTags()

    fun getNonIdTempToken()

    fun restoreUsername(dateOfBirth: String, email: String)

    fun subscribeToDialogs(dialogTypes: List<String>)

    /** Texts the player a new phone verification code; answered by UMSGW_PhoneVerificationResponse. */
    fun sendPhoneVerificationCode()

    /** Answered by UMSGW_PhoneVerificationResponse when [code] is the one texted, else UMSGW_ErrorResponse. */
    fun verifyPhoneCode(code: String)

    fun logout()
}
