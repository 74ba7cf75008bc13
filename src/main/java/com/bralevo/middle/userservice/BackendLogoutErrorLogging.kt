package com.bralevo.middle.userservice

import com.bralevo.unified.utils.Logger
import java.util.concurrent.CancellationException

class BackendLogoutErrorLogging(
    private val userService: UserServiceImpl,
    private val logger: Logger,
) {
    /**
     * Forces the logged-out state; any failure here other than a cancellation stops in this catch
     * and is not propagated.
     */
    suspend operator fun invoke() {
        try {
            userService.switchStateToLoggedOut()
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
