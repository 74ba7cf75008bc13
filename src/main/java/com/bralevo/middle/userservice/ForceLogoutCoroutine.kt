package com.bralevo.middle.userservice

import java.util.concurrent.CancellationException

class ForceLogoutCoroutine(
    private val userService: UserServiceImpl,
) {
    suspend operator fun invoke() {
        try {
            // Switches only when logged in, so a repeated call does nothing; any failure
            // other than a cancellation is not propagated.
            if (userService.repository.userInfo.isLoggedIn) {
                userService.switchStateToLoggedOut()
            }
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
