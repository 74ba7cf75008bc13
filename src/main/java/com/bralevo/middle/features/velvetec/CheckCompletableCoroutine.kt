package com.bralevo.middle.features.velvetec

import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Suspends until the stored continuation is resumed; the launched check receives that same
 * continuation.
 */
suspend fun VelveTecHelper.checkCompletableCoroutine(showDialogOnVelvetecRequested: Boolean): Unit = try {
    suspendCoroutine<Unit> {
        // Stored before launching so geolocation callbacks can resume this suspended caller.
        velveTecContinuation = it

        uiScopeNonCancelable.launch(EmptyCoroutineContext) {
            runGeolocationCheckWithTimeout(it, showDialogOnVelvetecRequested)
        }
    }
} finally {
    // An ended check leaves no continuation behind for a later result to resume again.
    velveTecContinuation = null
}
