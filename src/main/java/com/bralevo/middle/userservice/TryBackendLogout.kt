package com.bralevo.middle.userservice

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the backend logout with true passed through and returns normally whatever other error that call throws; a cancellation is rethrown.
 */
suspend fun CoroutineScope.tryBackendLogout(userService: UserServiceImpl) {
    try {
        userService.backendLogout(true)
    } catch (e: Throwable) {
        // Errors are swallowed; a cancellation is rethrown wrapped in a new exception
        if (e is CancellationException) {
            throw kotlinx.coroutines.CancellationException(
                "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                e
            )
        }
    }
}
