/*
 * A flow that collects its source through LoggedOutEventCollector each time it is collected, so
 * its collector receives only LoggedOut events.
 */
package com.bralevo.unified

import com.bralevo.middle.userservice.LoginEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LoggedOutEventFlow(private val source: Flow<LoginEvent>) : Flow<LoginEvent> {
    override suspend fun collect(collector: FlowCollector<LoginEvent>) {
        source.collect(LoggedOutEventCollector(collector))
    }
}
