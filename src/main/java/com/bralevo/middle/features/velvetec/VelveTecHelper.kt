/*
 * Gates and schedules a geolocation check for the signed-in user and shows the dialogs around it.
 * A login enables it only when the config turns on both the feature and the on-login check, and a
 * logout disables it. IP changes, ACL failures, GPS being switched off and activity resumes then
 * start silent checks, either forced or gated by nextGeolocationCheckTime. Checks never overlap:
 * check() skips while the state is Progress, and ipChangedCheck parks its request in
 * pendingSilentCheck, which the state collector replays once Progress ends. The progress dialog
 * suspends its caller on a stored continuation until setDialogResult resumes or fails it.
 */
package com.bralevo.middle.features.velvetec

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.location.LocationHelper
import com.bralevo.middle.notifications.LocalNotificationsAppInterface
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.unified.commons.ext.isGPSEnabled
import com.bralevo.unified.commons.model.velvetec.VelveTecConfig
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelChildren
import com.bralevo.unified.utils.corouatines.complete
import com.bralevo.unified.utils.corouatines.flowTimer
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.getNewUiScope
import com.bralevo.unified.utils.corouatines.onError
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

internal const val TAG = "VelveTecHelper"

class VelveTecHelper(
    internal val userService: UserService,
    private val repository: Repository,
    val lobby: Lobby,
    internal val locationHelper: LocationHelper,
    internal val context: Context,
) {
    private val uiScope = getNewUiScope()

    /**
     * Lazy, so the repository's regulation config is read on first use rather than at
     * construction, and the value is then kept for the helper's lifetime.
     */
    val velveTecConfig: VelveTecConfig by lazy { repository.regulationConfig.velveTecConfig }

    /**
     * Shown by onResume in preference to any scheduling. It is cleared on login and when the
     * dialog is cancelled.
     */
    var errorMessage: String? = null
    /**
     * Written only by the userStateFlow collector. isEnabled() also checks the live login state,
     * so a stale true after logout does not enable anything.
     */
    private var isEnabled = false
    var retryCount = 0
    var needCloseGame = false
    val isVelveTecEnabledInConfigs: Boolean by lazy { velveTecConfig.isEnabled  }
    /**
     * Both the feature flag and the on-login flag must be set. If either is off, a login leaves
     * isEnabled false, and ACL failures trigger nothing.
     */
    val isVelveTecOnLoginEnabled: Boolean by lazy { isVelveTecEnabledInConfigs && velveTecConfig.isCheckOnLogin }
    var velveTecCancelled: (() -> Unit)? = null
    /**
     * Starts Idle. As a StateFlow it drops a value equal to the current one, so setting Complete
     * twice emits once.
     */
    internal val velveTecCheckState = MutableStateFlow<VelveTecCheckState>(VelveTecCheckState.Idle)
    internal var pendingSilentCheck = false
    /**
     * Epoch milliseconds of the next due check, compared with System.currentTimeMillis(); 0 means
     * nothing is scheduled.
     */
    internal var nextGeolocationCheckTime: Long = 0
    internal var lastActivity: FragmentActivity? = null
    private var gpsLocationReceiver: GpsLocationReceiver? = null
    private var gpsLocationListener: GpsLocationReceiver.GpsLocationListener = object: GpsLocationReceiver.GpsLocationListener {
        override fun onEnabled() {
        }
        override fun onDisabled() {
            // The safe cast yields null when the application does not implement the interface, and
            // null == false is false, so no check runs in that case or when backgrounded.
            if ((context.applicationContext as? LocalNotificationsAppInterface)?.isAppBackgrounded() == false) {
                checkSilent(true)
            }
        }
    }

    sealed class VelveTecCheckState {
        object Idle : VelveTecCheckState()
        object Progress : VelveTecCheckState()
        object Complete : VelveTecCheckState()
        data class Error(val error: Throwable) : VelveTecCheckState()
    }

    init {
        // distinctUntilChanged limits this to real login/logout transitions, so repeated
        // user-state emissions do not reset the cache.
        userService.userStateFlow
            .map { userState -> userState.isLoggedIn }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .onEach { isLoggedIn ->
                // The configuration is read only at login (it is loaded by then); a logout clears the flag.
                if (!isLoggedIn || isVelveTecOnLoginEnabled) {
                    isEnabled = isLoggedIn
                    //reset cache for logged in user
                    if (isLoggedIn) {
                        errorMessage = null
                        pendingSilentCheck = false
                        nextGeolocationCheckTime = 0
                    }
                }
            }
            .onCompletion {}
            .catch { error -> Logger.logK { "VelveTecHelper: $error" } }
            .launchIn(uiScopeNonCancelable)

        // flowOn sits below the first onEach, so ipChangedCheck itself runs on Dispatchers.IO, not
        // the UI scope.
        userService.ipChangedFlow
            .onEach { ipChangedCheck() }
            .flowOn(Dispatchers.IO)
            .onEach {}
            .onCompletion {}
            .catch { error -> Logger.logK { "VelveTecHelper: $error" } }
            .launchIn(uiScopeNonCancelable)

        userService.aclRulesFailed
            .onEach { if (isVelveTecOnLoginEnabled) checkSilent(true) }
            .onCompletion {}
            .catch { error -> Logger.logK { "VelveTecHelper: $error" } }
            .launchIn(ioScopeNonCancelable)

        // The pending replay runs before onCheckStateChanged for the same state, so a deferred
        // check starts as soon as any non-Progress state arrives.
        velveTecCheckState
            .onEach { state ->
                // run the silent check that was postponed while a check was in progress
                if (state != VelveTecCheckState.Progress && pendingSilentCheck) {
                    pendingSilentCheck = false
                    checkSilent(true)
                }
            }
            .onEach { state -> onCheckStateChanged(state) }
            .onCompletion {}
            .catch { error -> Logger.logK { "VelveTecHelper: $error" } }
            .launchIn(uiScopeNonCancelable)

        // Uses the constructor's context. The null guard in registerGpsLocationReceiver keeps a
        // second call from registering another receiver.
        registerGpsLocationReceiver(context)
    }

    fun onResume(activity: Activity) {
        Logger.logK { "onResume" }
        // The cast throws ClassCastException for an Activity that is not a FragmentActivity.
        lastActivity = activity as FragmentActivity
        if (isEnabled()) {
            when {
                // A stored error wins over any schedule; the error dialog is shown and no check is
                // started.
                errorMessage != null -> {
                    // Launched in the non-cancelable scope, so onPause's uiScope.cancelChildren()
                    // does not stop the error dialog.
                    uiScopeNonCancelable.launch {
                        withContext(Dispatchers.IO + Job()) {
                            Logger.logK { "onResume errorMessage = $errorMessage" }
                            lastActivity?.let { lobby.commonDialogs.showVelvetecError(errorMessage ?: "", it) }
                        }
                    }
                }
                nextGeolocationCheckTime != 0L -> {
                    when {
                        // With GPS off the check is forced whatever the scheduled time.
                        !context.isGPSEnabled() -> {
                            checkSilent(true)
                        }
                        // Time already passed: the unforced checkSilent still runs, because its
                        // own test sees a negative difference.
                        nextGeolocationCheckTime - System.currentTimeMillis() < 0 -> checkSilent()
                        else -> {
                            // Time still ahead: arm a timer for the remaining delay. The timer
                            // lives in uiScope, so the next onPause cancels it.
                            startSchedule()
                        }
                    }
                }
            }
        }
    }

    fun onPause() {
        Logger.logK { "onPause" }
        lastActivity = null
        // Cancels the schedule timer and silent checks launched in uiScope. Work in the
        // non-cancelable scopes keeps running.
        uiScope.cancelChildren()
    }

    fun checkSilent(force: Boolean = false, activity: FragmentActivity? = lastActivity) {
        Logger.logK { "checkSilent force = $force" }
        if (isEnabled()) {
            when {
                // Parsed as (scheduled && due) || force. Example: now 10_000 and next 10_050 gives
                // 50 < 100, so it runs; next 10_500 gives 500, a no-op unless forced.
                nextGeolocationCheckTime != 0L && nextGeolocationCheckTime - System.currentTimeMillis() < 100 || force -> {
                    // Cleared before launching, so further unforced calls find nothing scheduled
                    // and do not start a second check.
                    nextGeolocationCheckTime = 0
                    uiScope.launch {
                        withContext(Dispatchers.IO + Job()) {
                            check(showDialogOnVelvetecRequested = true)
                        }
                    }
                }
            }
        }
    }

    fun ipChangedCheck() {
        Logger.logK { "ipChangedCheck: ${velveTecCheckState.value}" }
        if (isEnabled()) {
            when (velveTecCheckState.value) {
                VelveTecCheckState.Idle,
                VelveTecCheckState.Complete,
                is VelveTecCheckState.Error,
                -> checkSilent(true)
                // A check is running, so the request is recorded and replayed by the state
                // collector when Progress ends.
                VelveTecCheckState.Progress -> pendingSilentCheck = true
            }
        }
    }

    suspend fun reconnectCheck() {
        // Runs only when a next check time is set, and then checks at once without waiting for
        // that time.
        if (isEnabled() && nextGeolocationCheckTime != 0L) {
            Logger.logK { "reconnectCheck" }
            check(showDialogOnVelvetecRequested = true)
        }
    }

    /**
     * Returns at once when disabled or when a check is already in Progress. Otherwise it starts a
     * check and suspends until it ends; a failed check throws, as does setDialogResult(false).
     */
    suspend fun check(showDialogOnVelvetecRequested: Boolean = false) {
        if (isEnabled() && velveTecCheckState.value != VelveTecCheckState.Progress) {
            checkCompletableCoroutine(showDialogOnVelvetecRequested)
        }
    }

    fun registerGpsLocationReceiver(context: Context) {
        if (gpsLocationReceiver != null) return
        gpsLocationReceiver = GpsLocationReceiver().apply { this.gpsLocationListener = this@VelveTecHelper.gpsLocationListener }
        // The system broadcast for location provider changes. The listener above reacts only to
        // GPS being disabled.
        context.registerReceiver(gpsLocationReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
    }

    suspend fun showLocationProgressDialog(
        errors: List<VelvetecResponseMessage.UserError> = emptyList(),
        fragmentManager: FragmentManager,
    ) {
        withContext(Dispatchers.Main + Job()) {
            lobby.commonDialogs.showLocationProgressDialog(transformErrorListToMessage(errors), fragmentManager)
        }
        // Parks the caller until setDialogResult resumes the stored continuation. Unconfined lets
        // the caller continue on the thread that calls setDialogResult.
        withContext(Dispatchers.Unconfined) {
            suspendCoroutine<Unit> { continuation = it }
        }
    }

    suspend fun showLocationProgressDialog(message: String = "", activity: FragmentActivity? = lastActivity) {
        withContext(Dispatchers.Main + Job()) {
            activity?.let {
                lobby.commonDialogs.showLocationProgressDialog(message, it.supportFragmentManager)
            }
        }
        withContext(Dispatchers.Unconfined) {
            suspendCoroutine<Unit> { continuation = it }
        }
    }

    internal fun startSchedule() {
        if (isEnabled()) {
            Logger.logK { "startSchedule: ${System.currentTimeMillis()}, timeOfNextCheck == $nextGeolocationCheckTime" }
            // Delay is the remaining time. Example: next = now + 30_000 fires one forced silent
            // check after about 30 s.
            flowTimer(nextGeolocationCheckTime - System.currentTimeMillis())
                .flowOn(Dispatchers.IO)
                .flowOn(Dispatchers.IO)
                .onEach { checkSilent(true) }
                .onCompletion {}
                .catch { error -> Logger.logK { "VelveTecHelper: $error" } }
                .launchIn(uiScope)
        }
    }

    /**
     * The continuation of the caller currently suspended in showLocationProgressDialog; null when
     * none is waiting.
     */
    private var continuation: Continuation<Unit>? = null
    /**
     * Only read and cleared in this class. On cancel, setDialogResult fails it and cancels its
     * context before clearing it.
     */
    internal var velveTecContinuation: Continuation<Unit>? = null

    /**
     * The default argument dereferences lastActivity, so calling it without an argument while no
     * activity is resumed throws NullPointerException.
     */
    suspend fun showDialogIfNeeded(fragmentManager: FragmentManager = lastActivity!!.supportFragmentManager) {
        if (isEnabled()) {
            Logger.logK { "VelveTecHelper showDialogIfNeeded" }
            when {
                // Nothing scheduled yet: show the progress dialog and suspend until
                // setDialogResult is called.
                nextGeolocationCheckTime == 0L -> showLocationProgressDialog(fragmentManager = fragmentManager)
                System.currentTimeMillis() > nextGeolocationCheckTime -> checkSilent()
            }
        }
    }

    /**
     * Resumes whichever showLocationProgressDialog call is suspended. True lets it return
     * normally. False clears the error and the schedule, fails the suspended check with
     * VelveTecRequestCancelledException, makes the dialog caller throw the same exception, and
     * then calls velveTecCancelled.
     */
    fun setDialogResult(result: Boolean) {
        // Taken and cleared before resuming, so a re-entrant call from the resumed code finds no
        // continuation and cannot resume it twice.
        val c = continuation
        continuation = null
        if (result) {
            c?.complete()
        } else {
            errorMessage = null
            nextGeolocationCheckTime = 0
            Logger.logK { "VelveTecHelper: default result in showDialogIfNeeded" }
            velveTecContinuation?.onError(VelveTecRequestCancelledException())
            velveTecContinuation?.context?.cancel()
            c?.resumeWithException(VelveTecRequestCancelledException())
            velveTecCancelled?.invoke()
        }
        // Cleared on both branches, so a later result never touches a finished check.
        velveTecContinuation = null
    }

    fun incrementRetryCount() {
        // Only counts up; nothing in this class resets or reads it.
        retryCount++
    }

    fun interruptProgressDialog() {
        lobby.commonDialogs.interruptProgressDialog()
    }

    /**
     * Requires both the current login state and the config-gated flag.
     */
    fun isEnabled(): Boolean = userService.userState.isLoggedIn && isEnabled

    companion object {
        const val GEOLOCATION_VALIDATED = "GEOLOCATION_VALIDATED"
        const val GEOLOCATION_IN_PROGRESS = "Geolocation in progress"

        /**
         * Appends each message followed by a newline. For messages "A" and "B" the result is
         * "A\nB\n", and an empty list gives an empty string.
         */
        fun transformErrorListToMessage(errors: List<VelvetecResponseMessage.UserError>): String {
            var text = ""
            errors.forEach {
                text += it.message + "\n"
            }
            return text
        }
    }
}
