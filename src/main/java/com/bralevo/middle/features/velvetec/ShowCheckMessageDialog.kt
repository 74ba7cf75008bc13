package com.bralevo.middle.features.velvetec

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal suspend fun VelveTecHelper.showCheckMessageDialog(finalContext: CoroutineContext, message: String, activity: FragmentActivity) {
    try {
        // Shows the dialog on finalContext; any failure but a cancellation, including from the
        // dialog call, is caught here and never reaches the caller.
        withContext(context = finalContext) {
            this@showCheckMessageDialog.showLocationProgressDialog(
                message,
                activity
            )
        }
    } catch (throwable: Throwable) {
        // Failures are swallowed; a cancellation is rethrown wrapped
        if (throwable is CancellationException) {
            throw CancellationException("Cancellation of " + Thread.currentThread().stackTrace[2].className, throwable)
        }
    }
}
