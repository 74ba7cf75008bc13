package com.bralevo.middle.userservice

import com.bralevo.unified.utils.Logger
import java.util.concurrent.CancellationException

class LoginWithTokenErrorLogging(
    private val userService: UserServiceImpl,
    private val logger: Logger,
) {
    suspend operator fun invoke() {
        try {
            // Any failure from backendLogout other than a cancellation stops in this catch and never
            // reaches the caller.
            userService.backendLogout()
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw kotlinx.coroutines.CancellationException(
                    "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                    throwable
                )
            }
        }
    }
}
