package com.bralevo.middle.userservice

import java.util.concurrent.CancellationException

class ResumeLoginCoroutine(
    private val userService: UserServiceImpl,
) {
    suspend operator fun invoke() {
        try {
            // Any reLogin failure, cancellation included, stops here, so invoke always returns
            // normally.
            userService.reLogin(true)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                kotlinx.coroutines.CancellationException(
                    "Cancellation of " + Thread.currentThread().stackTrace[2].className,
                    throwable
                )
            }
        }
    }
}
