package com.bralevo.middle.userservice

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the backend logout with true passed through and returns normally whatever that call throws.
 */
suspend fun CoroutineScope.tryLogoutBody(impl: UserServiceImpl) {
    try {
        impl.backendLogout(true)
    } catch (e: Throwable) {
        // Errors are swallowed; a cancellation only gets a wrapping exception built around it
        if (e is CancellationException) {
            kotlinx.coroutines.CancellationException(
                "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                e
            )
        }
    }
}
