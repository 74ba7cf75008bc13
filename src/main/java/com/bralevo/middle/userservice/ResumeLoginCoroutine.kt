package com.bralevo.middle.userservice

import java.util.concurrent.CancellationException

class ResumeLoginCoroutine(
    private val userService: UserServiceImpl,
) {
    suspend operator fun invoke() {
        try {
            // Any reLogin failure other than a cancellation stops here, so invoke returns
            // normally.
            userService.reLogin(true)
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
