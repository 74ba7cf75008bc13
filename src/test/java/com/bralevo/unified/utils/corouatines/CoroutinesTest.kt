package com.bralevo.unified.utils.corouatines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {

    @Test
    fun launchCatchingLogsTheFailureAndLeavesTheScopeRunning() {
        // A plain Job, which a failing child would cancel
        val scope = CoroutineScope(Job() + Dispatchers.Unconfined)

        scope.launchCatching { throw IllegalStateException("config unpack failed") }
        var ranAfter = false
        scope.launch { ranAfter = true }

        assertTrue(scope.coroutineContext[Job]!!.isActive)
        assertTrue(ranAfter)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("config unpack failed") })
    }

    @Test
    fun onNextDeliversEveryValueInOrderToABusyCollector() = runBlocking {
        val flow = MutableSharedFlow<Int>()
        val received = async(Dispatchers.Default) {
            flow.onEach { delay(20) }.take(3).toList()
        }
        withTimeout(5_000) { flow.subscriptionCount.first { it == 1 } }

        flow.onNext(1)
        flow.onNext(2)
        flow.onNext(3)

        assertEquals(listOf(1, 2, 3), withTimeout(5_000) { received.await() })
    }
}
