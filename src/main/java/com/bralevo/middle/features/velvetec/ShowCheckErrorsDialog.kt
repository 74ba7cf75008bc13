package com.bralevo.middle.features.velvetec

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun VelveTecHelper.showCheckErrorsDialog(finalContext: CoroutineContext, e: Throwable, manager: FragmentManager) {
    try {
        withContext(context = finalContext) {
            // The cast throws for any error that is not a VelveTecException; that failure is
            // caught below, so no dialog is shown.
            val error = e as VelveTecException
            this@showCheckErrorsDialog.showLocationProgressDialog(
                error.errors,
                manager
            )
        }
    } catch (throwable: Throwable) {
        // Failures are swallowed; a cancellation is rethrown wrapped
        if (throwable is CancellationException) {
            throw CancellationException("Cancellation of " + Thread.currentThread().stackTrace[2].className, throwable)
        }
    }
}
