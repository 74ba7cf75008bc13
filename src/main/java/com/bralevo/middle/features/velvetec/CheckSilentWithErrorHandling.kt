/*
 * Runs the check silently in the caller's context and turns any failure into user feedback instead
 * of rethrowing it. A cancellation is judged by its cause, any other throwable by itself, and both
 * go through the same steps. A geolocation already in progress is ignored. An open
 * MultipleGamesActivity is force-closed and the message is stored in errorMessage. Otherwise a
 * dialog is chosen by error type and launched on uiScopeNonCancelable, which this function does
 * not wait for.
 */
package com.bralevo.middle.features.velvetec

import androidx.fragment.app.FragmentActivity
import com.velvetec.client.GeolocationInProgressException
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun VelveTecHelper.checkSilentWithErrorHandling(
    activity: FragmentActivity?,
    configurationContext: CoroutineContext
) {
    try {
        // check runs with the dialog flag on, and anything it throws, including cancellation of
        // configurationContext, lands in the catch below.
        withContext(configurationContext) {
            check(showDialogOnVelvetecRequested = true)
        }
        Logger.d(TAG) { "Silent geolocation check was successful" }
    } catch (e: Throwable) {
        when (e) {
            is CancellationException -> {
                // This wrapper only feeds the log line; stackTrace[2] picks a frame of the current
                // thread to name a class in its message.
                val cancellationException =
                    CancellationException("Cancellation of ${Thread.currentThread().stackTrace[2].className}",
                        cause = e
                    )
                Logger.w(TAG) { "${cancellationException.message}; $e" }
                // The checks below read the cause, which the wrapper only carries.
                val cause: Throwable = e.cause ?: e
                // A running geolocation is not treated as a failure, so returning here leaves
                // errorMessage, nextGeolocationCheckTime and the dialogs untouched.
                if (cause is GeolocationInProgressException || cause.message == "Geolocation in progress")
                    return

                val last = lastActivity
                // When the last activity is a MultipleGamesActivity, it is closed and the message
                // is stored in errorMessage instead of being shown in a dialog.
                if (last is MultipleGamesActivity) {
                    last.closeForce()
                    // A VelveTecException's error list is joined into one message and a timeout
                    // maps to the localized timeout text; any other error keeps its own message,
                    // which may be null.
                    errorMessage = when (cause) {
                        is VelveTecException -> VelveTecHelper.transformErrorListToMessage(cause.errors)
                        is TimeoutException -> I18N["LOBBY_VELVETEC_TIMEOUT_ERROR"]
                        else -> cause.message
                    }
                } else if (cause is VelveTecException) {
                    // With no activity there is no fragment manager, so no dialog appears and the
                    // error is only logged.
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        val dialogContext = Dispatchers.IO + Job()
                        uiScopeNonCancelable.launch(EmptyCoroutineContext) {
                            withContext(dialogContext) {
                                showLocationProgressDialog(cause.errors, fragmentManager)
                            }
                        }
                    }
                } else if (cause is TimeoutException) {
                    uiScopeNonCancelable.launch { showLocationProgressDialog(I18N["LOBBY_VELVETEC_TIMEOUT_ERROR"], activity) }
                } else {
                    // Only errors outside the cases above reset nextGeolocationCheckTime to 0, and
                    // a cause with a null message shows nothing.
                    nextGeolocationCheckTime = 0
                    cause.message?.let { message ->
                        val messageContext = Dispatchers.IO + Job()
                        uiScopeNonCancelable.launch(EmptyCoroutineContext) {
                            withContext(messageContext) {
                                showLocationProgressDialog(message, activity)
                            }
                        }
                    }
                }
            }
            else -> {
                // These are the same steps as the cancellation branch, applied to the throwable
                // itself because nothing wraps it.
                Logger.w(TAG) { "${e.message}; $e" }
                if (e is GeolocationInProgressException || e.message == "Geolocation in progress") return

                val last = lastActivity
                if (last is MultipleGamesActivity) {
                    last.closeForce()
                    errorMessage = when (e) {
                        is VelveTecException -> VelveTecHelper.transformErrorListToMessage(e.errors)
                        is TimeoutException -> I18N["LOBBY_VELVETEC_TIMEOUT_ERROR"]
                        else -> e.message
                    }
                } else if (e is VelveTecException) {
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        val dialogContext = Dispatchers.IO + Job()
                        uiScopeNonCancelable.launch(EmptyCoroutineContext) {
                            withContext(dialogContext) {
                                showLocationProgressDialog(e.errors, fragmentManager)
                            }
                        }
                    }
                } else if (e is TimeoutException) {
                    uiScopeNonCancelable.launch { showLocationProgressDialog(I18N["LOBBY_VELVETEC_TIMEOUT_ERROR"], activity) }
                } else {
                    nextGeolocationCheckTime = 0
                    e.message?.let { message ->
                        val messageContext = Dispatchers.IO + Job()
                        uiScopeNonCancelable.launch(EmptyCoroutineContext) {
                            withContext(messageContext) {
                                showLocationProgressDialog(message, activity)
                            }
                        }
                    }
                }
            }
        }
    }
}
