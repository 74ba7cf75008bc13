package com.bralevo.unified.network

import com.bralevo.unified.utils.Logger
import java.util.concurrent.LinkedBlockingQueue

/**
 * Hands the connector's events and messages to the network manager one at a time, in the order
 * they came, so handlers never run on the socket's reader thread.
 */
class NCEventDispatcherThread(name: String, private val deliver: (Any) -> Unit) : Thread(name) {
    private val events = LinkedBlockingQueue<Any>()

    init {
        isDaemon = true
    }

    fun post(event: Any) = events.put(event)

    override fun run() {
        while (true) {
            val event = events.take()
            try {
                deliver(event)
            } catch (e: Exception) {
                Logger.e("NCEventDispatcherThread", exception = e) { "Dispatch failed on ${event.javaClass.simpleName}" }
            }
        }
    }

    /** Dispatched after the ConnectEvent of every connection but the first. */
    class ReconnectEvent
}
