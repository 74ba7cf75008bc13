/*
 * Sends the geopacket for a session validation on the given context, then reports the outcome as a
 * state and through the continuation. A response carrying user errors becomes a VelveTecException.
 * A clean response sets the next check time and starts the schedule before completing.
 */
package com.bralevo.middle.features.velvetec

import com.bralevo.middle.features.velvetec.VelveTecHelper.VelveTecCheckState
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.complete
import com.bralevo.unified.utils.corouatines.onError
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

internal suspend inline fun VelveTecHelper.onGeolocationAvailableExecute(
    dispatcherAndLaunchContext: CoroutineContext,
    continuation: Continuation<Unit>,
    velveTecData: VelvetecResponseMessage.SessionValidationData,
    geopacket: String?
) {
    // Every outcome emits a state on velveTecCheckState and then resumes the continuation.
    try {
        val resp = withContext(dispatcherAndLaunchContext) {
            sendValidateOnGeolocationAvailable(
                velveTecData = velveTecData,
                geopacket = geopacket
            )
        }

        // A null error list counts as success, because orEmpty turns it into an empty list.
        if (resp.userErrors?.userErrors.orEmpty().isNotEmpty()) {
            val errors = resp.userErrors?.userErrors ?: return
            val throwable = VelveTecException(errors)
            velveTecCheckState.tryEmit(VelveTecCheckState.Error(throwable))
            continuation.onError(throwable)
        } else {
            Logger.i("Next check in ${resp.velveTecData!!.nextCheckIn} millis")
            // The next check time is absolute: with a clock of 1000 and nextCheckIn of 30000, it
            // becomes 31000 millis, and startSchedule runs only after it is set.
            nextGeolocationCheckTime = System.currentTimeMillis().plus(resp.velveTecData?.nextCheckIn!!)
            startSchedule()

            velveTecCheckState.tryEmit(VelveTecCheckState.Complete)
            continuation.complete()
        }
    } catch (error: Throwable) {
        // A cancellation is wrapped in a new CancellationException whose message names a class
        // from the current stack trace and keeps the original as its cause.
        when (error) {
            is CancellationException -> {
                val localError = CancellationException(
                    "Cancellation of ${Thread.currentThread().stackTrace[2].className}", error
                )
                velveTecCheckState.tryEmit(VelveTecCheckState.Error(localError))
                continuation.onError(localError)
            }
            else -> {
                velveTecCheckState.tryEmit(VelveTecCheckState.Error(error))
                continuation.onError(error)
            }
        }
    }
}
