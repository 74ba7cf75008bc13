/*
 * Wraps a downstream collector and passes on only login events whose state is LoggedOut. All other
 * events are dropped.
 */
package com.bralevo.unified

import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import kotlinx.coroutines.flow.FlowCollector

class LoggedOutEventCollector(private val collector: FlowCollector<LoginEvent>) :
    FlowCollector<LoginEvent> {
    override suspend fun emit(value: LoginEvent) {
        if (value.loginState == LoginState.LoggedOut) collector.emit(value)
    }
}
