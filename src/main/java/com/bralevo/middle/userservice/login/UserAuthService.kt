package com.bralevo.middle.userservice.login

import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.unified.commons.model.LoginCredentials

/**
 * The player's session with the authentication server (PAS): login, the tokens derived from the
 * session, account changes and logout.
 */
interface UserAuthService {

    /** Opens a session with a password, a temp token ([umsAuthToken]) or an [externalToken]. */
    suspend fun login(
        loginName: String,
        password: String,
        umsAuthToken: String,
        externalToken: String,
        blackBox: String?
    )

    /** Puts the casino and UMS login tokens of the session into [credentials]. */
    suspend fun getAuthTokens(credentials: LoginCredentials)

    suspend fun getToken(): String

    suspend fun getLiveToken(): String

    suspend fun getSessionTokenLive2(): String

    suspend fun getWebChatTempToken(): String

    /** The player's virtual card number, or null when the player has none. */
    suspend fun getVirtualCard(): String?

    suspend fun getCashierTempToken(): String

    suspend fun getHtmlTempToken(): String

    suspend fun getSessionTokenCasinoAuth(): String

    /** Resets the password; returns the new one. */
    suspend fun forgotPassword(userName: String, dateOfBirth: String, email: String): String

    suspend fun updatePassword(oldPassword: String, newPassword: String)

    suspend fun acceptTermsAndConditions()

    /** In cookie mode the session is the one a web login left in the cookies. */
    fun setLoginWithCookies(loginWithCookies: Boolean)

    suspend fun logout()

    /** The id of the current login flow; null before the first login. */
    fun getFlowId(): String?

    suspend fun sendValidateLocation(
        longitude: Double?,
        latitude: Double?,
        error: Int?,
        transactionId: String?,
        geopacket: String?
    ): VelvetecResponseMessage
}
