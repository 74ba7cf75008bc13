/*
 * Coordinates recovery after the network drops: it decides when to re-login, runs one reconnection
 * attempt at a time in a coroutine, and shows or hides the loader, no-connection and
 * cannot-connect dialogs around it. Connection events, dialog buttons, forceReconnect, onResume
 * and each emission of network.reconnectFlow all lead into reconnect(). reconnect() runs
 * rawReconnect under a 20-second timeout, then emits true on connectionSubject and runs UI
 * follow-up work, or sends the failure to onReconnectionError. reconnectJob, needReLogin and
 * reconnectOnResume are shared across these paths. onPause cancels both jobs, and onResume
 * subscribes to the socket flow again and restarts an interrupted attempt.
 */
package com.bralevo.middle.reconnection

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.bralevo.middle.Lobby
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

import kotlin.coroutines.CoroutineContext

class DefaultReconnectionManager(
    context: Context,
    val lobby: Lobby,
    network: Network,
    userService: UserService,
    private val repository: Repository,
    middleLayer: MiddleLayer
) : BaseReconnectionManager(context, lobby, network, userService, middleLayer) {
    companion object {
        const val TAG = "DefaultReconnectionManager"
    }

    /**
     * The attempt currently started by reconnect(); it is set to null on success, on a reported
     * failure and in onPause, so "reconnectJob?.isActive == true" means an attempt is still under
     * way.
     */
    private var reconnectJob: Job? = null
    /**
     * Subscription to network.reconnectFlow, held from onResume until onPause.
     */
    private var socketReconnectJob: Job? = null

    /**
     * Emits true after a successful rawReconnect and false on a no-connection event; it is handed
     * out by observeConnection.
     */
    private val connectionSubject = MutableSharedFlow<Boolean>()

    /**
     * Set from the repository's logged-in state when the connection is lost or a reconnect is
     * forced; rawReconnect re-logs in only while it is true, and Ok/Close on a dialog drop it.
     */
    private var needReLogin = false

    // An attempt that onPause cut short; onResume starts it again.
    private var reconnectOnResume = false

    override fun onResume(
        fragmentManager: FragmentManager,
        reconnectionListener: ReconnectionManager.ReconnectionListener
    ) {
        super.onResume(fragmentManager, reconnectionListener)
        if (AndroidUtils.hasConnection(context)) {
            // Back online: retry if the user was left on the no-connection dialog or onPause
            // interrupted an attempt.
            if (isNoConnectionDialogVisible() || reconnectOnResume) {
                reconnect()
            }
        } else {
            if (!isNoConnectionDialogVisible()) {
                // Still offline with no dialog up: remember whether a logged-in session must be
                // restored once the connection returns.
                needReLogin = repository.userInfo.isLoggedIn
            }
        }
        reconnectOnResume = false
        // An earlier subscription is cancelled first so that repeated onResume calls do not stack
        // collectors that each trigger reconnect().
        socketReconnectJob.cancelSafely()
        socketReconnectJob = network.reconnectFlow.flowOn(Dispatchers.IO)
            .onEach { reconnect() }
            .onCompletion { }
            .catch { Logger.e(TAG, "Socket reconnect flow failed: $it") }
            .launchIn(ioScopeNonCancelable)
    }

    override fun forceReconnect() {
        needReLogin = repository.userInfo.isLoggedIn
        showLoaderDialog(false)
        reconnect()
    }

    override fun onPause() {
        super.onPause()
        // Read before the cancel below, which would make isActive false.
        reconnectOnResume = reconnectJob?.isActive == true
        reconnectJob.cancelSafely()
        reconnectJob = null
        socketReconnectJob.cancelSafely()
        socketReconnectJob = null
    }

    override fun onReconnectionDialogButtonClicked(action: ReconnectionManager.DialogAction) {
        when (action) {
            ReconnectionManager.DialogAction.Ok, ReconnectionManager.DialogAction.Close -> {
                needReLogin = false
                closeDialog()
            }

            ReconnectionManager.DialogAction.Retry -> {
                hideCannotConnectDialog()
                hideNoConnectionDialog()
                showLoaderDialogAndCheckConnection()
                // reconnect() cancels the running job, so an attempt already in progress is left
                // to finish rather than restarted.
                if (reconnectJob?.isActive != true) {
                    reconnect()
                }
            }

            ReconnectionManager.DialogAction.CloseReLogin -> {
                // Unlike Ok/Close, this keeps needReLogin, so the next attempt still re-logs in.
                closeDialog()
            }
            else -> {
            }
        }
    }


    private fun closeDialog() {
        hideCannotConnectDialog()
        hideNoConnectionDialog()
        hideFingerprintDialog()
        hideLoaderDialog()
        handleDialogClose()
    }

    private fun reconnect() {
        reconnectJob.cancelSafely()
        reconnectJob = ioScopeNonCancelable.launch {
            try {
                withContext(Dispatchers.IO) {
                    rawReconnect()
                }
                // Cleared before the UI follow-up, so onConnectionEvent and Retry no longer see
                // this finished attempt as active.
                reconnectJob = null
                connectionSubject.onNext(true)
                // A failure in this UI work does not reach onReconnectionError; it shows the
                // location progress dialog with the error message instead of the cannot-connect
                // dialog.
                uiScopeNonCancelable.launch {
                    try {
                        middleLayer.velveTecHelper.reconnectCheck()
                        listener?.onReconnected()
                        hideCannotConnectDialog()
                        hideNoConnectionDialog()
                        hideFingerprintDialog()
                        hideLoaderDialog()
                    } catch (e: Throwable) {
                        val error = wrapCancellation(e)
                        hideLoaderDialog()
                        uiScopeNonCancelable.launch {
                            try {
                                middleLayer.velveTecHelper.showLocationProgressDialog(error.message.orEmpty())
                            } catch (dialogError: Throwable) {
                                Logger.e(TAG, "Could not show location dialog: $dialogError")
                            }
                        }
                    } finally {
                        hideLoaderDialog()
                    }
                }
            } catch (e: Throwable) {
                // Every failure of rawReconnect lands here, cancellations included;
                // onReconnectionError then drops the ones that are not timeouts.
                val error = wrapCancellation(e)
                hideLoaderDialog()
                onReconnectionError(error)
            } finally {
                hideLoaderDialog()
            }
        }
    }

    // Cancellations are rethrown wrapped with the name of the cancelled caller
    private fun wrapCancellation(e: Throwable): Throwable =
        if (e is CancellationException) {
            CancellationException("Cancellation of " + Thread.currentThread().stackTrace[2].className, e)
        } else {
            e
        }

    private suspend fun rawReconnect() {
        withContext(Dispatchers.IO) {
            // A timeout throws TimeoutCancellationException, which is a CancellationException. It
            // is therefore wrapped as a cancellation, and onReconnectionError recognises it by its
            // cause and shows the cannot-connect dialog.
            withTimeout(20_000L) {
                // With no re-login pending the block returns at once, and the attempt counts as a
                // success without a network check.
                if (needReLogin) {
                    network.checkNetworkConnection()
                    userService.reLogin()
                    // Cleared only after reLogin returns; if either call throws or times out, the
                    // flag stays true and the next attempt retries the login.
                    needReLogin = false
                }
            }
        }
    }

    private fun onReconnectionError(throwable: Throwable?) {
        // For example, onPause cancelling reconnectJob gives a wrapped plain
        // CancellationException, which returns silently, while a 20-second timeout carries a
        // TimeoutCancellationException as its cause and goes on to show the dialog.
        if (throwable is CancellationException && throwable.cause !is TimeoutCancellationException) {
            return
        }
        Logger.e(TAG, "Could not reconnect: ${throwable?.message}")
        reconnectJob = null
        listener?.onFailedToReconnect()
        showCannotConnectDialog(ReconnectionManager.DialogAction.Ok)
    }

    override fun onNoConnectionEvent() {
        needReLogin = repository.userInfo.isLoggedIn
        hideLoaderDialog()
        connectionSubject.onNext(false)
        // Only a logged-in user gets the loader and the delayed check that may end in the
        // no-connection dialog.
        if (middleLayer.userService.userState.isLoggedIn) {
            showLoaderDialogAndCheckConnection()
        }
    }

    override fun onConnectionEvent() {
        // While the no-connection dialog is up, recovery waits for Retry or onResume instead of
        // starting here.
        if (isNoConnectionDialogVisible()) {
            return
        }
        // A running attempt is not restarted, because reconnect() would cancel it.
        reconnectJob?.run {
            if (isActive) {
                return
            }
        }
        hideLoaderDialog()
        if (middleLayer.userService.userState.isLoggedIn) {
            showReconnectionDialog()
        }
        reconnect()
    }

    private fun handleDialogClose() {
        // A fresh Job becomes the parent of the withContext block, so cancelling the launched
        // coroutine does not cancel the disconnect-and-check sequence.
        val jobContext: CoroutineContext = Dispatchers.IO + Job()
        ioScopeNonCancelable.launch {
            try {
                withContext(jobContext) {
                    network.networkManager.disconnect()
                    delay(100)
                    network.checkNetworkConnection()
                }
            } catch (e: Throwable) {
                Logger.e(TAG, "Couldn't force disconnect on no connection dialog close: $e")
            }
        }
    }

    private fun showLoaderDialogAndCheckConnection() {
        showLoaderDialog()
        // After 2.5 s, showNoConnectDialog runs if the device still has no connection.
        startDelayCheckInternet(2_500L)
    }

    private fun showNoConnectDialog() {
        // With offline mode enabled and no re-login pending, no dialog is shown. With offline mode
        // disabled, the dialog offers Retry only. With offline mode enabled and a re-login
        // pending, it offers Close and Retry.
        if (!isNoConnectionDialogVisible() && (needReLogin || !repository.licenseeSettings.isOfflineModeEnabled)) {
            if (repository.licenseeSettings.isOfflineModeEnabled) {
                showNoConnectionDialog(
                    ReconnectionManager.DialogAction.Close,
                    ReconnectionManager.DialogAction.Retry
                )
            } else {
                showNoConnectionDialog(ReconnectionManager.DialogAction.Retry)
            }
        }
    }

    private fun startDelayCheckInternet(time: Long) {
        uiScopeNonCancelable.launch {
            delay(time)
            if (!AndroidUtils.hasConnection(context)) {
                showNoConnectDialog()
            }
        }
    }

    /**
     * The mutable flow itself is returned, so callers can also emit into it.
     */
    override fun observeConnection(): MutableSharedFlow<Boolean> = connectionSubject

}
