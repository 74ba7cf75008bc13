/*
 * A handler taking a login event collector and an optional throwable that does nothing with
 * either.
 */
package com.bralevo.unified

import com.bralevo.middle.userservice.LoginEvent
import kotlinx.coroutines.flow.FlowCollector

private class LoginEventNoOpHandler : (FlowCollector<LoginEvent>, Throwable?) -> Unit {
    override fun invoke(collector: FlowCollector<LoginEvent>, throwable: Throwable?) = Unit
}
