package com.bralevo.middle.features.phoneverification

import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ErrorResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_PhoneVerificationNotification
import com.bralevo.ums.gateway.authentication.messages.UMSGW_PhoneVerificationResponse
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * When UMS asks the logged-in player to confirm their phone (and the licensee has phone
 * verification on), asks them for the texted code over the resumed screen until they give the
 * right one; a player who cancels is logged out.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PhoneVerificationHelper(
    private val repository: Repository,
    private val network: Network,
    private val commonDialogs: CommonDialogs,
    private val userService: UserService
) {
    private var request: UMSGW_PhoneVerificationNotification.Data? = null
    private var activity: FragmentActivity? = null
    private var isShown = false

    /** Whether the player may ask for another code once the countdown ends. */
    val resetEnabled: Boolean
        get() = request?.resendEnabled == true

    /** Whether the number the code went to may be shown. */
    val showPhone: Boolean
        get() = !request?.cellPhone.isNullOrEmpty()

    init {
        // each connection (the first one too) registers the handler; the network manager isn't there before
        merge(network.connectEventFlow, network.reSubscribeEventFlow)
            .flatMapLatest { network.networkManager.registerEventHandler(UMSGW_PhoneVerificationNotification::class.java) }
            .filter { repository.licenseeSettings.isPhoneVerificationEnabled }
            .onEach {
                request = it.data
                activity?.let(::show)
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
        userService.userStateFlow
            .filter { !it.isLoggedIn }
            .onEach {
                request = null
                if (isShown) activity?.let(commonDialogs::hidePhoneVerificationProcess)
            }
            .catch { Logger.e(TAG, it) }
            .launchIn(uiScopeNonCancelable)
    }

    fun onResume(activity: FragmentActivity) {
        this.activity = activity
        show(activity)
    }

    fun onPause() {
        activity = null
    }

    /** Has UMS text another code. */
    suspend fun resendCode() {
        call { it.sendPhoneVerificationCode() }
    }

    /** Returns once UMS finds [code] right; throws, with the message to show, when it doesn't. */
    suspend fun verifyCode(code: String) {
        try {
            call { it.verifyPhoneCode(code) }
        } catch (e: Exception) {
            throw Exception(I18N["PHONE_VERIFICATION_ALERT_WRONG_CODE"], e)
        }
        request = null
    }

    /** The countdown before another code may be asked for, in milliseconds. */
    fun getTimerDelay(): Int = TimeUnit.SECONDS.toMillis(request?.resendDelaySeconds?.toLong() ?: 0).toInt()

    /** [seconds] as minutes and seconds, e.g. 1:05. */
    fun getTimerFormat(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

    /** The number the code went to, all but its last four digits hidden. */
    fun getFormatCellPhone(): String {
        val phone = request?.cellPhone.orEmpty()
        val shown = phone.length - VISIBLE_DIGITS
        return phone.mapIndexed { i, c -> if (i < shown && c.isDigit()) '*' else c }.joinToString("")
    }

    private fun show(activity: FragmentActivity) {
        if (request == null || isShown) return
        isShown = true
        uiScopeNonCancelable.launch {
            val verified = try {
                commonDialogs.showPhoneVerificationProcess(activity)
            } finally {
                isShown = false
            }
            if (!verified) ioScopeNonCancelable.launch { userService.logout() }
        }
    }

    private suspend fun call(request: (IAuthenticationService) -> Unit) {
        network.networkManager.apiCall(UMSGW_PhoneVerificationResponse::class.java, UMSGW_ErrorResponse::class.java) {
            request(it.getServiceImplementation(IAuthenticationService::class.java))
        }
    }

    companion object {
        private const val TAG = "PhoneVerificationHelper"
        private const val VISIBLE_DIGITS = 4
    }
}
