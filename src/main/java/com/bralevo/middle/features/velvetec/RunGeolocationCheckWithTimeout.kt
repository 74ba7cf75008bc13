/*
 * Wraps performGeolocationCheck with a Progress emission and a timeout. Anything it throws becomes
 * an Error state and a failed continuation.
 */
package com.bralevo.middle.features.velvetec

import com.bralevo.middle.features.velvetec.VelveTecHelper.VelveTecCheckState
import com.bralevo.unified.utils.corouatines.onError
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeout

suspend fun VelveTecHelper.runGeolocationCheckWithTimeout(
    continuation: Continuation<Unit>,
    showDialogOnVelvetecRequested: Boolean
) {
    try {
        velveTecCheckState.tryEmit(VelveTecCheckState.Progress)
        // timeoutInterval is in seconds, so 30 becomes 30000 ms; on expiry withTimeout cancels the
        // check with a CancellationException.
        withTimeout(TimeUnit.SECONDS.toMillis(velveTecConfig.timeoutInterval)) {
            performGeolocationCheck(continuation, showDialogOnVelvetecRequested)
        }
    } catch (e: Throwable) {
        when (e) {
            is CancellationException -> {
                val cancellationException =
                    CancellationException("Cancellation of ${Thread.currentThread().stackTrace[2].className}",
                        cause = e
                    )
                velveTecCheckState.tryEmit(VelveTecCheckState.Error(cancellationException))
                // The continuation gets a new Exception holding only the message, so the original
                // type and cause never reach it, while the state emission keeps the full
                // throwable.
                continuation.onError(Exception(cancellationException.message))
            }
            else -> {
                velveTecCheckState.tryEmit(VelveTecCheckState.Error(e))
                continuation.onError(Exception(e.message))
            }
        }
    }
}
