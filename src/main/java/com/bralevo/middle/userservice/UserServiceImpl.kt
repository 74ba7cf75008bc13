/*
 * Manages the player's session: it runs the login variants (password, cookies, temporary or
 * external token, Facebook, terms acceptance, password change), logs out, and publishes results as
 * LoginEvent values on loginEventFlow and as UserState snapshots on a state flow. Each login path
 * follows one chain: authenticate with Pas, fetch auth tokens into the shared credentials, log in
 * to the casino server through a suspended event-handler exchange, log in to UMS, load player
 * info, then check for a forced update, load predefined URLs and finish in loginResponseAction.
 * Any failure in the chain goes to handleException, which maps the exception type to a LoginState.
 * The casino authentication service is fetched only by subscribe(), which runs on every network
 * connect or resubscribe event, so a casino login needs a prior connect. Logout runs the Pas and
 * external logouts in parallel, then resets repository, cookie, balance and preference state on
 * the main thread.
 */
package com.bralevo.middle.userservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import com.facebook.FacebookSdk
import com.bralevo.casino.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.core.client.api.IEventHandler
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.R
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.analytics.statistics.Statistics
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.middle.network.Network
import com.bralevo.middle.regulation.LobbyRegulationManager
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.UmsNoConnectionException
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.ums.updatePlayerLifetimeStatistics
import com.bralevo.middle.ums.message.data.GetPlayerInfoData
import com.bralevo.middle.update.UpdateManager
import com.bralevo.middle.userservice.external.ExternalAuthService
import com.bralevo.middle.userservice.external.GamStopSelfExcludedException
import com.bralevo.middle.userservice.facebook.Facebook
import com.bralevo.middle.userservice.login.ChangePasswordException
import com.bralevo.middle.userservice.login.PasMessagesException
import com.bralevo.middle.userservice.login.TermsAndConditionsException
import com.bralevo.middle.userservice.login.UserAuthService
import com.bralevo.middle.userservice.nickname.NicknameManager
import com.bralevo.middle.userservice.nickname.NicknameManagerImpl
import com.bralevo.middle.userservice.pas.Pas
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.system.common.types.api.game.GameMode
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse
import com.bralevo.system.gateway.security.authentication.messages.LogoutNotification
import com.bralevo.ums.common.types.authentication.notification.pojo.ActionAclRulesFailedInfo
import com.bralevo.ums.common.types.authentication.notification.pojo.ActionIpChangedInfo
import com.bralevo.ums.common.types.authentication.notification.pojo.NotificationPlayerTagChangeInfo
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLogoutNotification
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.BalanceState
import com.bralevo.unified.commons.model.LoginCredentials
import com.bralevo.unified.commons.model.NetPosition
import com.bralevo.unified.commons.model.UserInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receives every collaborator it uses through the constructor; multiDomain is only handed on to
 * Pas and is not kept as a property.
 */
class UserServiceImpl(
    val context: Context,
    val network: Network,
    val umsService: UmsService,
    private val cookies: Cookies,
    multiDomain: MultiDomain,
    val repository: Repository,
    private val settings: Settings,
    private val analytics: Analytics,
    private val statistics: Statistics,
    val getUrls: GetUrls,
    private val updateManager: UpdateManager,
    private val regulationManager: LobbyRegulationManager,
    private val userGameService: UserGameService,
    private val beforeLogoutCallback: WaitingMessagesManager.OnBeforeLogoutCallback?,
    private val fingerprintLogin: FingerprintLogin,
    val middleLayer: IMiddleLayer
) : UserService {
    /**
     * Casino authentication proxy, null until subscribe() fetches it from the network manager; the
     * casino login dereferences it with !!, so a login attempted before any connect event fails,
     * and that failure reaches handleException.
     */
    private var authService: IAuthenticationService? = null

    /**
     * Mirrors the state of the latest LoginEvent; only the loginEventFlow collector in init writes
     * it, so it is null until the first event is collected.
     */
    override var currentState: LoginState? = null
        private set

    override var lastAfterLoginAction: AfterLoginAction? = null

    /**
     * Filled from umsService.lastLoginFlow through toString(), so it holds the text form of
     * whatever that flow emits.
     */
    override var lastUserLogin: String? = null

    /**
     * Assigned by the loginEventFlow collector; reading it before the first event has been
     * collected throws UninitializedPropertyAccessException.
     */
    override lateinit var latestLoginEvent: LoginEvent

    /**
     * Job of the post-login landing-page stage started in loginResponseAction, kept so stopLogin
     * can cancel it.
     */
    private var loginJob: Job? = null

    /**
     * Backs userState and userStateFlow; starts as a default UserState and is rebuilt from
     * repository and balance data on balance changes, on login, on logout and on each subscribe().
     */
    private val userStateEventStateFlow = MutableStateFlow(UserState())
    /**
     * Starts as an empty string and is set back to empty on logout; updatePlayerInfo pushes the
     * player's accountBusinessPhase between those points.
     */
    override val accountBusinessPhaseStateFlow = MutableStateFlow<String?>("")

    override val playerTagsChangeFlow = MutableSharedFlow<NotificationPlayerTagChangeInfo>()

    override val ipChangedFlow = MutableSharedFlow<ActionIpChangedInfo>()

    /**
     * Built from a string resource and may be null; init guards it with ?., while
     * onActivityResult, facebookRegistration and loginViaFacebook dereference it with !!.
     */
    private val facebook: Facebook? =
        Facebook.getInstance(context.getString(R.string.facebook), analytics, middleLayer)
    private val externalAuthService = ExternalAuthService(getUrls)

    /**
     * Supplies the device black box that loginWithPAS sends with each Pas login.
     */
    private val devicePrint = middleLayer.devicePrint
    private val credentialPolicy = CredentialPolicy()
    /**
     * Pas handles every auth call made here (login, token fetches, logout, temporary tokens,
     * password reset and update, terms acceptance, location validation); it shares the cookie
     * store and the repository with this class.
     */
    private val pas: UserAuthService = Pas(
        cookies, network.networkConfiguration,
        multiDomain, repository, credentialPolicy, middleLayer.analytics
    )
    /**
     * Decides in loginResponseAction whether the landing page loads before LoggedIn is emitted or
     * after-login actions run once it is emitted.
     */
    private val landingPageHelper = middleLayer.landingPageHelper
    /**
     * Subscribed to the network in subscribe(); its balance stream triggers a user-state rebuild,
     * and its button, popup-header and split balances fill every UserState built here.
     */
    override var balanceManager = BalanceManager(repository, analytics)
    override val nicknameManager: NicknameManager = NicknameManagerImpl(network)

    /**
     * Measured with SystemClock.elapsedRealtime, which keeps counting through deep sleep and
     * ignores wall-clock changes, so session durations computed from it survive clock adjustments.
     */
    override var lastUserSessionStartTime: Long = SystemClock.elapsedRealtime()

    /** The session timer's offset from the platform's login backdates [lastUserSessionStartTime]. */
    override suspend fun getServerSessionStartTime(): Long = lastUserSessionStartTime

    override suspend fun getServerTimeOffset(): ServerTimeOffsetInfo = umsService.getServerTimeOffset()

    /**
     * Set back to false in switchStateToLoggedOut, so the next session starts with popups not yet
     * shown.
     */
    private val isLoginPopupsShownFlow = MutableStateFlow(false)
    /**
     * Becomes true when a server logout notification arrives and is set back to false in
     * onEndOfLogin on the next successful login.
     */
    override val notificationLogoutFlow = MutableStateFlow(false)

    /**
     * Created with no replay, so a collector that subscribes late sees only events emitted after
     * it subscribed; latestLoginEvent and currentState cover the last state for late readers.
     */
    override val loginEventFlow = MutableSharedFlow<LoginEvent>()

    override val playerInfoFlow = MutableSharedFlow<GetPlayerInfoData>()

    override val unreadMessagesCountFlow = MutableStateFlow(0)

    override fun isLoginPopupsShown(): Flow<Boolean> = isLoginPopupsShownFlow

    /**
     * Only switchStateToLoggedOut resets this flag, so once set it stays true for the rest of the
     * session.
     */
    override fun setLoginPopupsShown() = isLoginPopupsShownFlow.onNext(true)

    override val aclRulesFailed = MutableSharedFlow<ActionAclRulesFailedInfo>()

    init {
        facebook?.init()

        // Each connect and resubscribe event re-runs subscribe() against the current network
        // manager; flowOn moves only the upstream to IO, so subscribe() itself runs in the UI
        // scope where the collection is launched.
        network.connectEventFlow
            .flowOn(Dispatchers.IO)
            .onEach {
                subscribe()
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "connect event flow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "connect event flow catch error:") }
            .launchIn(uiScopeNonCancelable)

        network.reSubscribeEventFlow
            .flowOn(Dispatchers.IO)
            .onEach {
                subscribe()
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "reSubscribe event flow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "reSubscribe event flow catch error:") }
            .launchIn(uiScopeNonCancelable)

        // Every balance change rebuilds the user state from repository.userInfo, so UserState's
        // balance lists follow the balance manager.
        balanceManager.balanceStateSharedFlow
            .onEach {
                userStateEventStateFlow.onNext(createUserState(repository.userInfo))
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "Balance state event flow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "Balance state flow catch error:") }
            .launchIn(ioScopeNonCancelable)

        // Keeps latestLoginEvent and currentState in step with every LoginEvent emitted anywhere
        // in this class.
        loginEventFlow
            .onEach {
                latestLoginEvent = it
                currentState = it.loginState
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "Login event flow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "Login event flow catch error:") }
            .launchIn(ioScopeNonCancelable)

        umsService.lastLoginFlow
            .onEach {
                lastUserLogin = it.toString()
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "Last Login Flow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "Last login flow error:") }
            .launchIn(ioScopeNonCancelable)

        // The offset is subtracted from the current elapsed time: with elapsedRealtime at
        // 1_000_000 and an offset of 90_000, the start becomes 910_000, so a timer showing elapsed
        // minus start begins at 90_000 ms.
        umsService.sessionTimerOffsetFlow
            .onEach {
                lastUserSessionStartTime = SystemClock.elapsedRealtime() - it
            }
            .onCompletion {
                Logger.e("UserServiceImpl", "SessionTimerFlow onCompletion: " + it?.message)
            }
            .catch { Logger.e("UserServiceImpl", it, "Session timer flow error:") }
            .launchIn(ioScopeNonCancelable)
    }

    /**
     * Registered in subscribe(); both kinds of server logout notification take the same
     * notificationLogout path.
     */
    val logoutNotificationHandler = IEventHandler<LogoutNotification> {
        notificationLogout()
    }

    val umsLogoutNotificationIEventHandler = IEventHandler<UMSGW_UMSLogoutNotification> {
        notificationLogout()
    }

    override suspend fun restoreUsername(dateOfBirth: String, email: String) {
        umsService.restoreUsername(dateOfBirth, email)
    }

    /**
     * Returns at once when the repository says no one is logged in; the analytics tracker hears of
     * the logout before the connectivity check.
     */
    override suspend fun logout(force: Boolean) {
        withContext(Dispatchers.IO) {
            if (!repository.userInfo.isLoggedIn) {
                return@withContext
            }
            middleLayer.analytics.tracker.onLogout()
            // Offline, only the Pas logout and the local reset run; the before-logout callback and
            // the casino and external logouts are skipped.
            if (!network.isConnected) {
                pas.logout()
                switchStateToLoggedOut()
                return@withContext
            }

            beforeLogoutCallback?.onBeforeLogout(force)
            backendLogout()
        }
    }

    /**
     * Fire-and-forget logout for non-suspending callers; any error is only logged.
     */
    override fun tryLogout() {
        ioScopeNonCancelable.launch {
            try {
                logout()
            } catch (throwable: Throwable) {
                Logger.e("UserServiceImpl", throwable)
            }
        }
    }

    // PAS and external logouts run in parallel; a failure still switches to the logged-out state
    suspend fun backendLogout(withLoading: Boolean = false): Job = withContext(Dispatchers.IO) {
        // Skipped when subscribe() has not yet assigned authService.
        authService?.logout(LOGOUT_CLOSE_THIS_SESSION_TYPE)
        // Both logouts start at once so the Pas and external requests overlap; the launch below
        // awaits them in order.
        val pasLogout = async {
            pas.logout()
        }
        val externalAuthLogout = async {
            externalAuthService.logout()
        }
        // withContext waits for this child as well, so backendLogout returns only after the state
        // switch; the Job it returns is this launch.
        launch {
            try {
                if (withLoading) {
                    // forceLogout passes withLoading=true, which shows Loading during logout and
                    // also rules out the retry logout below.
                    loginEventFlow.onNext(LoginEvent(LoginState.Loading))
                }
                pasLogout.await()
                externalAuthLogout.await()
                switchStateToLoggedOut()
            } catch (error: Throwable) {
                switchStateToLoggedOut()
                // Retries a full logout only when the error text equals
                // ERROR_YOUR_SESSION_IS_INVALID, the user state still reads logged in and this is
                // not the loading variant.
                if (error.message == ERROR_YOUR_SESSION_IS_INVALID
                    && userState.isLoggedIn && !withLoading
                ) {
                    tryLogout()
                }
            }
        }
    }

    override val totalBalanceFlow: Flow<Long>
        get() = balanceManager.totalBalanceSharedFlow

    override val gameBalanceStateFlow: Flow<BalanceState>
        get() = balanceManager.gameBalanceStateSharedFlow

    /**
     * Builds a fresh snapshot from userInfo and the balance manager's current balance lists; every
     * call passes false as the second constructor argument.
     */
    private fun createUserState(userInfo: UserInfo): UserState {
        return UserState(
            userInfo.isLoggedIn,
            false,
            userInfo.loginCredentials.userName,
            userInfo.userId,
            balanceManager.buttonBalances,
            balanceManager.popUpHeaderBalances,
            balanceManager.splitBalances
        )
    }

    /**
     * Emits LoggedIn with the filtered broken games and the repository's current credentials,
     * which every caller here also passes as credentials, then clears the notification-logout flag
     * and records the sign-in in analytics and session statistics.
     */
    private fun onEndOfLogin(brokenGamesInfo: BrokenGamesInfo, credentials: LoginCredentials) {
        loginEventFlow.onNext(
            LoginEvent(
                LoginState.LoggedIn,
                userGameService.getFilteredBrokenGames(brokenGamesInfo), loginCredentials
            )
        )
        notificationLogoutFlow.onNext(false)
        analytics.sendEvent(Events.just("on_sign_in").withPlaceholder("{username}", credentials.userName))
        statistics.onSessionStart(credentials.loginName)
    }

    override val userState: UserState
        get() = userStateEventStateFlow.value ?: createUserState(repository.userInfo)

    override val userStateFlow: Flow<UserState>
        get() = userStateEventStateFlow

    /**
     * Read through to the repository on every access; the login methods set fields on the object
     * it returns before starting their coroutines.
     */
    val loginCredentials: LoginCredentials
        get() = repository.userInfo.loginCredentials

    /**
     * Asks the UMS authentication service, a different IAuthenticationService from the casino one
     * in authService, for the licensee's default balance type; does nothing when logged out.
     */
    override fun getRealGameBalance() {
        if (userState.isLoggedIn) {
            val list = mutableListOf<String>()
            list.add(repository.licenseeSettings.defaultBalanceType)
            network.networkManager.getServiceImplementation(
                com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService::class.java
            ).getDynamicBalances(list)
        }
    }

    /**
     * A failed token fetch is treated as a dead session: the user is logged out and the original
     * exception is rethrown to the caller.
     */
    override suspend fun getToken(): String {
        return try {
            pas.getToken()
        } catch (e: Exception) {
            logout()
            throw e
        }
    }

    override suspend fun getLiveTempToken(): String = pas.getLiveToken()

    override suspend fun getLive2TempToken(): String = pas.getSessionTokenLive2()

    override suspend fun getWebChatTempToken(): String = pas.getWebChatTempToken()

    override suspend fun getVirtualCard(): String? = pas.getVirtualCard()

    override suspend fun getCashierPassToken(): String = pas.getCashierTempToken()

    override suspend fun getHtmlTempToken(): String = pas.getHtmlTempToken()

    override suspend fun getCasinoAuthPassToken(): String = pas.getSessionTokenCasinoAuth()

    /**
     * Same Pas call as getToken, but a failure here is not followed by a logout.
     */
    override suspend fun getCasinoPopPassToken(): String = pas.getToken()

    override val flowId: String?
        get() = pas.getFlowId()

    /**
     * Returns an empty string when logged out instead of calling UMS.
     */
    override suspend fun getNonIdToken(): String =
        if (userState.isLoggedIn) umsService.getNonIdTempToken(loginCredentials) else ""

    /**
     * Emits Loading at once, captures the stored credentials, then accepts the terms in Pas and
     * runs the rest of the login chain in the background; the outcome arrives only as a
     * LoginEvent.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun acceptTermsAndConditions() {
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        val credentials = loginCredentials
        ioScopeNonCancelable.launch {
            try {
                acceptTermsAndConditionsWithPAS(credentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * No-op unless the licensee settings enable Krise.
     */
    override fun requestKRiseBalanceUpdate() {
        if (repository.licenseeSettings.isKriseEnabled) {
            SuiteHelper.makeBalanceRequest(network)
        }
    }

    /**
     * Writes the user name and password into the shared credentials, clears any pass token and
     * adds the custom tokens before emitting Loading; the result is reported only through
     * loginEventFlow, since the function returns nothing.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun login(userName: String, password: String, customTokens: Map<String, String>) {
        val credentials = loginCredentials
        credentials.loginName = userName
        credentials.password = password
        // An earlier session's pass token would otherwise stay on the shared credentials object.
        credentials.passToken = ""
        credentials.addCustomTokens(customTokens)
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            try {
                loginWithPAS(credentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * No password is set here; the call inside the coroutine resolves to the suspend
     * loginWithCookies(LoginCredentials) overload, which switches Pas to cookie login and skips
     * pas.login.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun loginWithCookies(userName: String, customTokens: Map<String, String>) {
        val credentials = loginCredentials
        credentials.loginName = userName
        credentials.addCustomTokens(customTokens)
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            try {
                loginWithCookies(credentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * Clears the password and stores the token as the UMS auth token, which loginWithPAS forwards
     * to pas.login alongside the empty password.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun loginByTempToken(userName: String, token: String, customTokens: Map<String, String>) {
        val credentials = loginCredentials
        credentials.loginName = userName
        credentials.password = ""
        credentials.umsAuthToken = token
        credentials.addCustomTokens(customTokens)
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            try {
                loginWithPAS(credentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * Stores the external token on the credentials; loginWithPAS passes it to pas.login as
     * externalToken.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun loginByExternalToken(userName: String, externalToken: String, customTokens: Map<String, String>) {
        val credentials = loginCredentials
        credentials.loginName = userName
        credentials.externalToken = externalToken
        credentials.addCustomTokens(customTokens)
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            try {
                // Reads loginCredentials again rather than the local reference; both come from the
                // same repository getter.
                loginWithPAS(loginCredentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * The string returned by pas.forgotPassword is stored as the credential password before
     * NewPasswordRetrieved is emitted; no login follows.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun forgotPassword(userName: String, dateOfBirth: String, email: String) {
        loginCredentials.loginName = userName
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            try {
                pas.forgotPassword(userName, dateOfBirth, email).apply {
                    loginCredentials.password = this
                }
                loginEventFlow.onNext(LoginEvent(LoginState.NewPasswordRetrieved))
            } catch (throwable: Throwable) {
                handleException(throwable)
            }
        }
    }

    /**
     * The new password is written first, replaced by the old one for the Pas login, and restored
     * only after updatePassword succeeds; if either step throws, the credentials keep the old
     * password.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun changePassword(oldPassword: String, newPassword: String) {
        val credentials = loginCredentials
        credentials.password = newPassword
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        // Errors are logged and passed to handleException, which follows the Loading event above.
        ioScopeNonCancelable.launch {
            try {
                credentials.password = oldPassword
                loginWithPAS(credentials)
                pas.updatePassword(oldPassword, newPassword)
                credentials.password = newPassword
                // PasswordUpdated is emitted before the remaining login steps, so a later failure
                // in them still produces an error event after it.
                loginEventFlow.onNext(LoginEvent(LoginState.PasswordUpdated))
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                Logger.e("UserServiceImpl", throwable, "Error on change password")
                handleException(throwable)
            }
        }
    }

    /**
     * True only for an item that requires login while the user state reads logged out.
     */
    override fun isLoginRequiredFor(menuItemStyle: MenuItemWrapperStyle): Boolean {
        if ((menuItemStyle.isRequireLogin)) {
            if (!userState.isLoggedIn) {
                return true
            }
        }
        return false
    }

    override suspend fun sendValidateLocation(
        longitude: Double?,
        latitude: Double?,
        error: Int?,
        transactionId: String?,
        geopacket: String?
    ): VelvetecResponseMessage {
        return pas.sendValidateLocation(longitude, latitude, error, transactionId, geopacket)
    }

    /**
     * Matches entry names ignoring case; each Facebook entry sets the application id and
     * initializes the SDK, so a second matching entry re-initializes with its own id.
     */
    override fun initSdks(sdkConfig: LicenseeSdkConfig) {
        sdkConfig.values.forEach {
            if (it.name.equals(FACEBOOK_SDK, ignoreCase = true)) {
                FacebookSdk.setApplicationId(it.id)
                FacebookSdk.sdkInitialize(context.applicationContext)
            }
        }
    }

    override fun formatMoney(cents: Long): String = balanceManager.formatMoney(cents)

    /**
     * Forwards Activity results to the Facebook helper so its pending login or registration can
     * complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebook!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Skips logout's logged-in and connectivity checks and the before-logout callback, going
     * straight to backendLogout with the loading state.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun forceLogout() {
        ioScopeNonCancelable.launch {
            try {
                backendLogout(true)
            } catch (throwable: Throwable) {
                Logger.e("UserServiceImpl", throwable)
            }
        }
    }

    override suspend fun facebookRegistration(activity: Activity): Facebook.FacebookLoginResult =
        facebook!!.doRegistration(activity)

    /**
     * The Facebook result's username becomes the login name and its password field the external
     * token; from there the chain matches the token logins.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun loginViaFacebook(activity: Activity) {
        loginEventFlow.onNext(LoginEvent(LoginState.Loading))
        ioScopeNonCancelable.launch {
            // Giving withContext a fresh Job detaches the block from the launching coroutine's
            // job.
            withContext(Dispatchers.IO + Job()) {
                try {
                    val facebookLoginResult = facebook!!.doAuthentication(activity).await()
                    val credentials = loginCredentials
                    credentials.loginName = facebookLoginResult.username
                    credentials.externalToken = facebookLoginResult.password
                    loginWithPAS(credentials)
                    checkForceUpdate()
                    getUrls.loadPredefinedUrls()
                    loginResponseAction(getBrokenGamesStatus(), true)
                } catch (throwable: Throwable) {
                    handleException(throwable)
                }
            }
        }
    }

    /**
     * Replaces the message with the localized generic error only when the code is 20001 and the
     * message equals ERROR_ALREADY_LOGIN; any other pair, including a null message, passes through
     * unchanged.
     */
    fun getErrorMessage(errorCode: Int, errorMessage: String?): String? {
        return if (errorCode == 20001 && ERROR_ALREADY_LOGIN == errorMessage) {
            I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE")
        } else errorMessage
    }

    /**
     * Marks the user logged in and publishes the new state on the calling thread, then finishes
     * the login in a background job whose failures go to handleException.
     */
    @Suppress("TooGenericExceptionCaught")
    fun loginResponseAction(brokenGamesInfo: BrokenGamesInfo, updateUserSession: Boolean) {
        val loginCredentials = loginCredentials
        // The login time was copied from the casino login token by loginToCasinoWithToken.
        settings.loginTimer = loginCredentials.loginTime

        val userInfo = repository.userInfo
        // reLogin can pass false, so a reconnect keeps the existing session start and the session
        // timer continues.
        if (updateUserSession) {
            lastUserSessionStartTime = SystemClock.elapsedRealtime()
        }
        userInfo.isLoggedIn = true
        userInfo.balanceInfo.currencyId = loginCredentials.currencyId

        userStateEventStateFlow.onNext(createUserState(userInfo))

        // If the helper need not obtain a landing page, the page is loaded before LoggedIn is
        // emitted; otherwise fingerprint login is enabled when its conditions hold, LoggedIn is
        // emitted, and after-login actions run afterwards.
        val loadLandingPage = !landingPageHelper.shouldObtainLoadingPage

        // Stored in loginJob so stopLogin can cancel it; each call overwrites the previous
        // reference.
        loginJob = ioScopeNonCancelable.launch {
            withContext(Dispatchers.IO + Job()) {
                try {
                    if (loadLandingPage) {
                        landingPageHelper.loadLandingPage()
                        onEndOfLogin(brokenGamesInfo, loginCredentials)
                    } else {
                        fingerprintLogin.setFingerprintLoginAvailableIfConditionsSatisfied()
                        onEndOfLogin(brokenGamesInfo, loginCredentials)
                        landingPageHelper.doAfterLoginActions()
                    }
                } catch (throwable: Throwable) {
                    handleException(throwable)
                }
            }
        }
    }

    /**
     * Resets the landing-page helper and cancels the pending post-login job, if any.
     */
    override fun stopLogin() {
        landingPageHelper.reset()
        loginJob.cancelSafely()
    }

    /**
     * runCatching captures every error in the Result, so a failed dialog subscription never fails
     * a login; the callers here ignore the Result.
     */
    private suspend fun updateDialogSubscription(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            umsService.updateDialogSubscription()
        }
    }

    /**
     * Pas login with password or tokens plus the device black box, then the same steps as
     * reLoginWithPAS; the first step that throws stops the rest.
     */
    suspend fun loginWithPAS(credentials: LoginCredentials) {
        pas.login(
            credentials.loginName, credentials.password, credentials.umsAuthToken,
            credentials.externalToken, devicePrint.getBlackBox()
        )
        // Runs on the credentials before the casino login, which reads casinoAuthToken from them.
        pas.getAuthTokens(credentials)
        loginToCasinoWithToken(credentials)
        umsService.loginWithTempToken(credentials)
        updatePlayerInfo()
        updateDialogSubscription()
        middleLayer.reloadExternalJsonSuspended()
    }

    /**
     * Same chain as loginWithPAS minus pas.login, so it depends on the existing Pas session;
     * reLogin and resumeLogin use it.
     */
    suspend fun reLoginWithPAS(credentials: LoginCredentials) {
        pas.getAuthTokens(credentials)
        loginToCasinoWithToken(credentials)
        umsService.loginWithTempToken(credentials)
        updatePlayerInfo()
        updateDialogSubscription()
        middleLayer.reloadExternalJsonSuspended()
    }

    /**
     * Stores the advertiser and full player info in the repository, publishes them on
     * playerInfoFlow and the business-phase flow, and sends one analytics event per non-null
     * field.
     */
    suspend fun updatePlayerInfo() {
        withContext(Dispatchers.IO) {
            // Set before the UMS calls, so isLoggedIn is already true even if getPlayerInfo then
            // throws.
            repository.userInfo.isLoggedIn = true
            val playerInfo = umsService.getPlayerInfo()
            umsService.updatePlayerLifetimeStatistics()
            umsService.updatePlayerTags()
            repository.userInfo.advertiser = playerInfo.advertiser
            repository.userInfo.playerInfoData = playerInfo
            playerInfoFlow.onNext(playerInfo)
            accountBusinessPhaseStateFlow.onNext(playerInfo.accountBusinessPhase)
            sendPlayerInfoDataBasedEvents(playerInfo)
        }
    }

    /**
     * Sends nothing for a null value, so absent player fields produce no event.
     */
    fun sendEventIfValueNotNull(eventAction: String, eventPlaceholder: String, placeholderValue: String?) {
        placeholderValue?.also {
            analytics.sendEvent(Events.just(eventAction).withPlaceholder(eventPlaceholder, it))
        }
    }

    /**
     * Each event carries its field's value in a placeholder; the two guarded conversions log their
     * failure and let the remaining events go out.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun sendPlayerInfoDataBasedEvents(playerInfo: GetPlayerInfoData) {
        sendEventIfValueNotNull("player_info_advertiser", "{advertiser}", playerInfo.advertiser)
        sendEventIfValueNotNull("player_info_banner_id", "{bannerId}", playerInfo.bannerId)
        sendEventIfValueNotNull("player_info_client_type", "{clientType}", playerInfo.clientType)
        sendEventIfValueNotNull("player_info_currency", "{currency}", playerInfo.currency)
        sendEventIfValueNotNull("player_info_frozen", "{frozen}", playerInfo.frozen)
        try {
            // toString never returns null, so this event is sent whenever the field can be read.
            val isInternalPlayer = playerInfo.isInternalPlayer.toString()
            sendEventIfValueNotNull(
                "player_info_is_internal_player",
                "{isInternalPlayer}",
                isInternalPlayer
            )
        } catch (e: Exception) {
            Logger.e("UserServiceImpl", e, "Error on sendEventIfValueNotNull1")
        }
        sendEventIfValueNotNull("player_info_language", "{language}", playerInfo.language)
        sendEventIfValueNotNull(
            "player_info_mark_email_verified",
            "{markEmailVerified}",
            playerInfo.markEmailVerified
        )
        sendEventIfValueNotNull("player_info_no_bonus", "{noBonus}", playerInfo.noBonus)
        sendEventIfValueNotNull("player_info_sex", "{sex}", playerInfo.sex)
        try {
            // signupDate must match yyyy-MM-dd HH:mm:ss.SSS and is sent as epoch milliseconds,
            // read in the device's default time zone; a null or unparseable value is logged and
            // its event skipped.
            val date =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).parse(playerInfo.signupDate)
            val timestamp: String = (date.time).toString()
            sendEventIfValueNotNull("player_info_signup_date", "{signupDate}", timestamp)
        } catch (e: Exception) {
            Logger.e("UserServiceImpl", e, "Error on SignupDate")
        }
        sendEventIfValueNotNull("player_info_suspended", "{suspended}", playerInfo.suspended)
        sendEventIfValueNotNull("player_info_tc_version", "{tcVersion}", playerInfo.tcVersion)
        sendEventIfValueNotNull("player_info_vip_level", "{vipLevel}", playerInfo.vipLevel)
        sendEventIfValueNotNull("player_info_want_mail", "{wantMail}", playerInfo.wantMail)
        sendEventIfValueNotNull("player_info_custom_01", "{custom01}", playerInfo.custom01)
        sendEventIfValueNotNull("player_info_custom_02", "{custom02}", playerInfo.custom02)
        sendEventIfValueNotNull("player_info_custom_03", "{custom03}", playerInfo.custom03)
        sendEventIfValueNotNull("player_info_custom_04", "{custom04}", playerInfo.custom04)
        sendEventIfValueNotNull("player_info_custom_05", "{custom05}", playerInfo.custom05)
        sendEventIfValueNotNull("player_info_custom_06", "{custom06}", playerInfo.custom06)
        sendEventIfValueNotNull("player_info_custom_07", "{custom07}", playerInfo.custom07)
        sendEventIfValueNotNull("player_info_custom_08", "{custom08}", playerInfo.custom08)
    }

    /**
     * Reports device data to the casino service after each successful casino login: processor
     * count, total and free memory in MB, screen resolution, app version, OS release and the
     * current date text; the other arguments are fixed literals.
     */
    private fun sendStats(service: IAuthenticationService) {
        val totalMemoryInMb = AndroidUtils.getTotalMemoryInMb()
        val freeMemoryInMb = AndroidUtils.getFreeMemoryInMb()
        val resolution = AndroidUtils.getResolution(context)
        val versionName = AndroidUtils.getVersionName(context)
        val date = Date().toString()
        service.statCollect(
            "none", Runtime.getRuntime().availableProcessors(), "", "", "Mobile Native Android", 0,
            totalMemoryInMb, freeMemoryInMb, "", "", "Android Webview", "", 0, Build.VERSION.RELEASE,
            resolution, versionName, date, "", 0, ""
        )
    }

    // Throws exception inside
    suspend fun loginToCasinoWithToken(credentials: LoginCredentials) {
        // Copies currency, login time and jurisdictions from the returned token onto the
        // credentials; loginResponseAction later reads the currency and login time.
        val loginResponse = loginToCasinoWithToken(
            network.networkManager, authService!!,
            credentials.loginName, credentials.casinoAuthToken
        )
        credentials.currencyId = loginResponse.token.currency
        credentials.loginTime = loginResponse.token.loginTime
        credentials.playerJurisdictions = loginResponse.token.playerJurisdictions
    }

    // Registers one-shot handlers for the casino login answer and sends the login request
    private suspend fun loginToCasinoWithToken(
        networkManager: NCNetworkManager,
        authenticationService: IAuthenticationService,
        userName: String,
        sessionToken: String
    ): LoginResponse = suspendCoroutine { continuation ->
        val currentTimeMillis = System.currentTimeMillis()
        // lateinit because the error handler below refers to this handler before it is assigned;
        // each handler unregisters the other before resuming, so a later reply of the other type
        // cannot resume the continuation again.
        lateinit var loginResponseHandler: IEventHandler<LoginResponse>
        val errorHandler = IEventHandler<LoginErrorResponse> { errorResponse ->
            networkManager.unregisterEventHandler(loginResponseHandler, LoginResponse::class.java)
            continuation.resumeWithException(
                Exception(getErrorMessage(errorResponse.errorCode, errorResponse.message))
            )
        }
        // On success it logs the time since the request was prepared and sends device stats before
        // resuming with the response.
        loginResponseHandler = IEventHandler<LoginResponse> { loginResponse ->
            networkManager.unregisterEventHandler(errorHandler, LoginErrorResponse::class.java)
            Logger.i("UserServiceImpl", "Casino login took ${System.currentTimeMillis() - currentTimeMillis} ms")
            sendStats(authenticationService)
            continuation.resume(loginResponse)
        }
        // Both handlers are registered before the request goes out, so a fast reply still finds a
        // handler.
        networkManager.registerEventHandler(loginResponseHandler, LoginResponse::class.java)
        networkManager.registerEventHandler(errorHandler, LoginErrorResponse::class.java)
        // Clears the network manager's offline flag before the request is sent.
        networkManager.setOffline(false)
        // The request uses real-money mode and the network configuration; the broken-game version
        // is null when the licensee has no broken-game config.
        authenticationService.loginWithToken(
            userName,
            sessionToken,
            repository.licenseeEnvironmentConfig.casinoName,
            GameMode.REAL_MONEY,
            network.networkConfiguration.clientVersion,
            network.networkConfiguration.language,
            network.networkConfiguration.deviceId,
            network.networkConfiguration.clientPlatform,
            network.networkConfiguration.clientType,
            network.networkConfiguration.multiDialogSupport,
            network.networkConfiguration.deliveryPlatform,
            network.networkConfiguration.deviceFamily,
            network.networkConfiguration.osName,
            false,
            "",
            repository.configs.licenseeSettings.brokenGameConfig?.brokenGameVersion
        )
    }

    // Throws exception inside
    suspend fun loginWithCookies(credentials: LoginCredentials) {
        // Turns on cookie login in Pas and skips pas.login; after that it is the same chain as
        // reLoginWithPAS.
        pas.setLoginWithCookies(true)
        pas.getAuthTokens(credentials)
        loginToCasinoWithToken(credentials)
        umsService.loginWithTempToken(credentials)
        updatePlayerInfo()
        updateDialogSubscription()
        middleLayer.reloadExternalJsonSuspended()
    }

    /**
     * Runs on the main thread and resets every piece of session state kept here and in the shared
     * repository, cookies, balances, regulation, fingerprint and landing-page helpers.
     */
    suspend fun switchStateToLoggedOut() {
        withContext(Dispatchers.Main) {
            val userInfo = repository.userInfo
            // Read before the reset, so on_logout and the LoggedOut event fire only when the state
            // read logged in at the start.
            val wasLoggedIn: Boolean = userState.isLoggedIn

            if (wasLoggedIn) {
                analytics.sendEvent(Events.just("on_logout"))
            }

            userInfo.setLoggedOut()
            loginCredentials.reset()

            statistics.onSessionEnd()

            cookies.clear()

            // Preference and token clearing runs on IO as a child of this withContext, so the
            // function still waits for it before returning.
            launch(Dispatchers.IO) {
                middleLayer.preferences.clearSharePrefsData()
                middleLayer.clearAuthTokens()
            }

            regulationManager.onLogout()

            // Published after the repository reset, so observers see logged-out data.
            userStateEventStateFlow.onNext(createUserState(userInfo))
            isLoginPopupsShownFlow.onNext(false)

            if (wasLoggedIn) {
                loginEventFlow.onNext(LoginEvent(LoginState.LoggedOut))
            }

            balanceManager.onLogout()

            fingerprintLogin.resetFingerprintState()
            settings.loginTimer = ""
            middleLayer.onLogout()
            accountBusinessPhaseStateFlow.onNext("")
            FragmentScopeHelper.clear()
            landingPageHelper.reset()
        }
    }

    /**
     * Called on each connect and resubscribe event; refetches authService from the current network
     * manager, registers the logout handlers, republishes the user state and subscribes the
     * balance and regulation managers.
     */
    fun subscribe() {
        val networkManager: NCNetworkManager = network.networkManager
        // The casino login reads authService, so it works only after this has run at least once.
        authService = networkManager.getServiceImplementation(IAuthenticationService::class.java)
        networkManager.registerEventHandler(logoutNotificationHandler, LogoutNotification::class.java)
        networkManager.registerEventHandler(
            umsLogoutNotificationIEventHandler, UMSGW_UMSLogoutNotification::class.java
        )
        userStateEventStateFlow.onNext(createUserState(repository.userInfo))
        balanceManager.subscribe(networkManager)
        regulationManager.subscribe(networkManager)
        SuiteHelper.setUserStateFlow(userStateEventStateFlow)
    }

    /**
     * Handles a server-pushed logout; if logout throws, backendLogout is tried directly, without
     * logout's logged-in and connectivity checks.
     */
    @Suppress("TooGenericExceptionCaught")
    fun notificationLogout() {
        // Set before the logout starts and kept true until the next successful login clears it in
        // onEndOfLogin.
        notificationLogoutFlow.onNext(true)
        ioScopeNonCancelable.launch {
            try {
                logout()
            } catch (throwable: Throwable) {
                Logger.e("UserServiceImpl", throwable, "Error on UMS logout notification")
                backendLogout()
            }
        }
    }

    /**
     * Only a ForceUpdateAvailableException propagates, and handleException turns it into a
     * ForceUpdate event; any other failure of the version check is logged and the login continues.
     */
    suspend fun checkForceUpdate() {
        try {
            updateManager.checkAppVersion()
        } catch (throwable: Throwable) {
            Logger.e("UserServiceImpl") { "ERR:checkAppVersion() - $throwable" }
            when (throwable) {
                is UpdateManager.ForceUpdateAvailableException -> throw throwable
                else -> {
                }
            }
        }
    }

    /**
     * Accepts the terms in Pas, then runs the same chain as reLoginWithPAS with the given
     * credentials.
     */
    suspend fun acceptTermsAndConditionsWithPAS(credentials: LoginCredentials) {
        pas.acceptTermsAndConditions()
        pas.getAuthTokens(credentials)
        loginToCasinoWithToken(credentials)
        umsService.loginWithTempToken(credentials)
        updatePlayerInfo()
        updateDialogSubscription()
        middleLayer.reloadExternalJsonSuspended()
    }

    /**
     * Runs on IO with the stored credentials and lets the caller choose whether the session timer
     * restarts.
     */
    override suspend fun reLogin(updateUserSession: Boolean) {
        withContext(Dispatchers.IO) {
            val credentials = loginCredentials
            try {
                reLoginWithPAS(credentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), updateUserSession)
            } catch (throwable: Throwable) {
                // A cancelled attempt (a newer reconnect, a pause or the timeout) is no login error.
                if (throwable is CancellationException) throw throwable
                handleException(throwable)
            }
        }
    }

    /**
     * Maps a failure to at most one LoginEvent; network failures and unclassified errors also send
     * failed_login to analytics.
     */
    fun handleException(throwable: Throwable) {
        when (throwable) {
            is TermsAndConditionsException -> {
                handleTermsAndConditionsExceptions(throwable)
            }
            is PasMessagesException -> {
                for (message in throwable.messages) {
                    umsService.pasLoginMessagesFlow.onNext(message)
                }
                // PasMessagesException emits no LoginEvent here: its messages go to the UMS Pas
                // message flow and the login continues through reLoginWithPAS without repeating
                // pas.login.
                resumeLogin()
            }
            is ChangePasswordException -> {
                loginEventFlow.onNext(LoginEvent(LoginState.NeedToResetPassword, "User need to reset password"))
            }
            is IOException, is UmsNoConnectionException -> {
                loginEventFlow.onNext(LoginEvent(LoginState.Error, I18N.get("LOBBY_NO_INTERNET_MESSAGE")))
                analytics.sendEvent(Events.just("failed_login"))
            }
            is UpdateManager.ForceUpdateAvailableException -> {
                loginEventFlow.onNext(
                    LoginEvent(
                        LoginState.ForceUpdate,
                        throwable.message ?: "UpdateManager.ForceUpdateAvailableException"
                    )
                )
            }
            is GamStopSelfExcludedException -> {
                loginEventFlow.onNext(
                    LoginEvent(
                        LoginState.GamStopSelfExcluded,
                        throwable.message ?: "GamStopSelfExcludedException"
                    )
                )
            }
            else -> {
                // TextUtils.isEmpty is true for both null and empty text, so either case uses the
                // localized generic error.
                val error: String =
                    if (TextUtils.isEmpty(throwable.message)) {
                        I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE")
                    } else {
                        throwable.message ?: "error"
                    }

                loginEventFlow.onNext(LoginEvent(LoginState.Error, error))

                analytics.sendEvent(Events.just("failed_login"))

                // A session-invalid error while the state still reads logged in starts a
                // background logout after the Error event.
                if (throwable.message == ERROR_YOUR_SESSION_IS_INVALID && userState.isLoggedIn) {
                    tryLogout()
                }
            }
        }
    }

    /**
     * Errors here are only logged; no LoginEvent is emitted for them.
     */
    @Suppress("TooGenericExceptionCaught")
    fun resumeLogin() {
        ioScopeNonCancelable.launch {
            try {
                reLoginWithPAS(loginCredentials)
                checkForceUpdate()
                getUrls.loadPredefinedUrls()
                loginResponseAction(getBrokenGamesStatus(), true)
            } catch (throwable: Throwable) {
                Logger.e(
                    "UserServiceImpl",
                    throwable,
                    "Error during resume"
                )
            }
        }
    }

    /**
     * When the licensee skips the dialog, acceptTermsAndConditions runs at once, emitting Loading
     * and its own chain; otherwise the version reference is stored on userInfo and the terms URL
     * is sent with ShowTermsAndConditions.
     */
    fun handleTermsAndConditionsExceptions(tcException: TermsAndConditionsException) {
        if (repository.configs.licenseeSettings.isSkipTermsAndConditionsDialog) {
            acceptTermsAndConditions()
        } else {
            repository.userInfo.tcVersionReference = tcException.versionReference
            loginEventFlow.onNext(LoginEvent(LoginState.ShowTermsAndConditions, tcException.url))
        }
    }

    /**
     * Prefers a non-empty BrokenGames result from the user game service; any other result,
     * including an empty list, falls back to the Krise pending games.
     */
    suspend fun getBrokenGamesStatus(): BrokenGamesInfo {
        val brokenGamesInfo = userGameService.getBrokenGames(true)
        if (brokenGamesInfo is BrokenGames && brokenGamesInfo.games.isNotEmpty()) {
            return brokenGamesInfo
        }
        return SuiteHelper.getKRisePendingGames(middleLayer)
    }

    override val netPositionFlow: Flow<NetPosition>
        get() = balanceManager.getNetPositionFlow()

    companion object {
        // Checked against the casino login error message in getErrorMessage together with the
        // error code.
        const val ERROR_ALREADY_LOGIN = "ERR_ALREADY_LOGIN"
        // Matched exactly against exception messages in backendLogout and handleException; any
        // other wording does not trigger the retry logout.
        const val ERROR_YOUR_SESSION_IS_INVALID = "Your session is invalid."

        // Logout types.
        const val LOGOUT_CLOSE_THIS_SESSION_TYPE = 0
        const val LOGOUT_CLOSE_ALL_SESSIONS_TYPE = 1

        // Compared case-insensitively with SDK config entry names in initSdks.
        const val FACEBOOK_SDK = "Facebook"
    }
}
