package com.bralevo.middle.ums

import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.message.GetPlayerInfoErrorResponse
import com.bralevo.middle.ums.message.GetPlayerInfoResponse
import com.bralevo.middle.ums.message.UmsLoginByTokenResponse
import com.bralevo.middle.ums.message.data.GetPlayerInfoData
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ErrorResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetNonIdTempTokenResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerTagsResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_RestoreUsernameResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLoginErrorResponse
import com.bralevo.unified.commons.model.LoginCredentials
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The player's session with UMS over the platform socket: login with the temporary token PAS
 * issued, player info and tags, dialog subscription, tokens and logout, and the server's clock.
 */
class UmsService(
    val network: Network,
    val repository: Repository,
    settings: Settings
) {
    val lastLoginFlow = MutableSharedFlow<String>(replay = 1)

    /** The milliseconds the session had already run when UMS login answered. */
    val sessionTimerOffsetFlow = MutableSharedFlow<Long>(replay = 1)

    /** Messages PAS gave at login, for the screens to show. */
    val pasLoginMessagesFlow = MutableSharedFlow<String>(replay = 1)

    var serverTimeOffsetValue = ServerTimeOffsetInfo()
        private set

    /** The player's lifetime totals by statistic type, as last asked. */
    var lifetimeStatistics: Map<String, Long> = emptyMap()

    private var loginTime = 0L

    private val ums: IAuthenticationService
        get() = network.networkManager.getServiceImplementation(IAuthenticationService::class.java)

    private suspend fun <S> call(success: Class<S>, request: (IAuthenticationService) -> Unit): S {
        val manager: NCNetworkManager = network.networkManager
        if (!manager.hasConnection()) throw UmsNoConnectionException()
        return manager.apiCall(success, UMSGW_ErrorResponse::class.java) { request(ums) }
    }

    suspend fun loginWithTempToken(credentials: LoginCredentials) {
        val manager = network.networkManager
        if (!manager.hasConnection()) throw UmsNoConnectionException()
        val response = manager.apiCall(UmsLoginByTokenResponse::class.java, UMSGW_UMSLoginErrorResponse::class.java) {
            ums.loginWithTempToken(credentials.loginName, credentials.umsAuthToken)
        }
        credentials.userName = response.userName
        repository.userInfo.userId = response.userId
        loginTime = System.currentTimeMillis()
        serverTimeOffsetValue = ServerTimeOffsetInfo(loginTime - response.serverTime, response.serverTimeZone, response.serverTime)
        sessionTimerOffsetFlow.onNext(response.sessionDuration)
        response.lastLogin?.let { lastLoginFlow.onNext(it) }
    }

    suspend fun getPlayerInfo(): GetPlayerInfoData {
        val manager = network.networkManager
        if (!manager.hasConnection()) throw UmsNoConnectionException()
        return manager.apiCall(GetPlayerInfoResponse::class.java, GetPlayerInfoErrorResponse::class.java) {
            ums.getPlayerInfo()
        }.data
    }

    suspend fun updatePlayerTags() {
        repository.userInfo.playerTags = call(UMSGW_GetPlayerTagsResponse::class.java) { it.getPlayerTags() }
    }

    /** Asks for the player's dialogs of the licensee's types; nothing is answered. */
    fun updateDialogSubscription() {
        repository.licenseeSettings.dialogSubscriptionTypes?.let { ums.subscribeToDialogs(it) }
    }

    suspend fun getNonIdTempToken(credentials: LoginCredentials): String =
        call(UMSGW_GetNonIdTempTokenResponse::class.java) { it.getNonIdTempToken() }.token

    suspend fun restoreUsername(dateOfBirth: String, email: String) {
        call(UMSGW_RestoreUsernameResponse::class.java) { it.restoreUsername(dateOfBirth, email) }
    }

    suspend fun logout(): UMSGW_LogoutResponse = call(UMSGW_LogoutResponse::class.java) { it.logout() }

    suspend fun getServerTimeOffset(): ServerTimeOffsetInfo = serverTimeOffsetValue

    /** Milliseconds since the UMS login, by the server's clock; 0 before any login. */
    suspend fun getServerTimeLoginOffset(): Long =
        if (loginTime == 0L) 0 else System.currentTimeMillis() - loginTime
}
