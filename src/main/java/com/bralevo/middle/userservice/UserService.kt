/*
 * Declares the contract of the user session layer: logging in by password, temporary token,
 * external token, cookies or Facebook, logging out and back in, and suspend calls that fetch the
 * tokens other services need. Session and money state is offered both as current values and as
 * flows, so callers can read once or keep observing. Several notification streams are typed as
 * mutable flows, so any holder of the service can emit into them as well as collect from them.
 */
package com.bralevo.middle.userservice

import android.app.Activity
import android.content.Intent
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.ums.message.data.GetPlayerInfoData
import com.bralevo.middle.userservice.facebook.Facebook
import com.bralevo.middle.userservice.nickname.NicknameManager
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.ums.common.types.authentication.notification.pojo.ActionAclRulesFailedInfo
import com.bralevo.ums.common.types.authentication.notification.pojo.ActionIpChangedInfo
import com.bralevo.ums.common.types.authentication.notification.pojo.NotificationPlayerTagChangeInfo
import com.bralevo.unified.commons.model.BalanceState
import com.bralevo.unified.commons.model.NetPosition
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

interface UserService {

    /**
     * A snapshot read without suspending; userStateFlow delivers the same type as a stream for
     * observers.
     */
    val userState: UserState

    val userStateFlow: Flow<UserState>

    val playerInfoFlow: Flow<GetPlayerInfoData>

    val balanceManager: BalanceManager

    /**
     * Nullable and writable, so callers can store an action and later clear it with null.
     */
    var lastAfterLoginAction: AfterLoginAction?

    var lastUserLogin: String?

    fun initSdks(sdkConfig: LicenseeSdkConfig)

    /**
     * Each login variant also takes a non-null map of custom tokens, so callers with no extra
     * tokens pass an empty map.
     */
    fun login(userName: String, password: String, customTokens: Map<String, String>)

    fun loginByTempToken(userName: String, token: String, customTokens: Map<String, String>)

    fun loginByExternalToken(userName: String, externalToken: String, customTokens: Map<String, String>)

    fun loginWithCookies(userName: String, customTokens: Map<String, String>)

    fun stopLogin()

    /**
     * Force defaults to false, so a plain call is the non-forced logout; unlike forceLogout and
     * tryLogout, this one suspends.
     */
    suspend fun logout(force: Boolean = false)

    /**
     * The session update is skipped unless callers pass true, since updateUserSession defaults to
     * false.
     */
    suspend fun reLogin(updateUserSession: Boolean = false)

    fun forceLogout()

    suspend fun getCasinoAuthPassToken(): String

    suspend fun getLive2TempToken(): String

    suspend fun getNonIdToken(): String

    fun acceptTermsAndConditions()

    fun requestKRiseBalanceUpdate()

    fun getRealGameBalance()

    /**
     * Read directly for the most recent event, while loginEventFlow lets callers observe events as
     * they come.
     */
    val latestLoginEvent: LoginEvent

    fun isLoginRequiredFor(menuItemStyle: MenuItemWrapperStyle): Boolean

    fun loginViaFacebook(activity: Activity)

    /**
     * Takes Android's activity result arguments unchanged; data may be null, as the platform
     * allows.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    val currentState: LoginState?

    fun isLoginPopupsShown(): Flow<Boolean>

    /** The pop-ups after this login are done with; the login screens close on it. */
    fun setLoginPopupsShown()

    val nicknameManager: NicknameManager

    val loginEventFlow: Flow<LoginEvent>

    fun formatMoney(cents: Long): String

    suspend fun facebookRegistration(activity: Activity): Facebook.FacebookLoginResult

    val gameBalanceStateFlow: Flow<BalanceState>

    fun forgotPassword(userName: String, dateOfBirth: String, email: String)

    fun changePassword(oldPassword: String, newPassword: String)

    fun tryLogout()

    val netPositionFlow: Flow<NetPosition>

    val totalBalanceFlow: Flow<Long>

    /**
     * Typed as a MutableSharedFlow, so holders of the service can both emit and collect;
     * ipChangedFlow and playerTagsChangeFlow work the same way.
     */
    val aclRulesFailed: MutableSharedFlow<ActionAclRulesFailedInfo>

    val ipChangedFlow: MutableSharedFlow<ActionIpChangedInfo>

    /**
     * A state flow always holds a current value, and here that value may be null.
     */
    val accountBusinessPhaseStateFlow: MutableStateFlow<String?>

    val playerTagsChangeFlow: MutableSharedFlow<NotificationPlayerTagChangeInfo>

    val notificationLogoutFlow: Flow<Boolean>

    val unreadMessagesCountFlow: Flow<Int>

    val flowId: String?

    suspend fun getToken(): String

    suspend fun getCasinoPopPassToken(): String

    suspend fun getWebChatTempToken(): String

    /** The player's virtual card number (the menu's VirtualCard item shows it), or null. */
    suspend fun getVirtualCard(): String?

    suspend fun getHtmlTempToken(): String

    suspend fun getLiveTempToken(): String

    suspend fun getCashierPassToken(): String

    /**
     * Every argument defaults to null, so callers pass only the coordinates, error code,
     * transaction id or geopacket they have.
     */
    suspend fun sendValidateLocation(
        longitude: Double? = null,
        latitude: Double? = null,
        error: Int? = null,
        transactionId: String? = null,
        geopacket: String? = null
    ): VelvetecResponseMessage

    val lastUserSessionStartTime: Long

    /** When the session began by the server's count (on the clock of [lastUserSessionStartTime]). */
    suspend fun getServerSessionStartTime(): Long

    /** The server's clock and zone against this device's, as the last login gave them. */
    suspend fun getServerTimeOffset(): ServerTimeOffsetInfo

    /**
     * Takes the same date of birth and email strings as forgotPassword but no user name, and
     * suspends where forgotPassword does not.
     */
    suspend fun restoreUsername(dateOfBirth: String, email: String)
}
