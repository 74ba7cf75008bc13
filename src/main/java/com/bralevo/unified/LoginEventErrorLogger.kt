package com.bralevo.unified

import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.unified.utils.Logger
import kotlinx.coroutines.flow.FlowCollector

private class LoginEventErrorLogger(private val receiver: Logger) : (FlowCollector<LoginEvent>, Throwable) -> Unit {
    // Errors from the login event flow are swallowed
    override fun invoke(collector: FlowCollector<LoginEvent>, throwable: Throwable) = Unit
}
