package com.bralevo.unified.commons.utils

import android.os.SystemClock
import com.bralevo.unified.utils.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Measures named stretches of work, such as the configuration download, and logs how long each took.
 */
object Duration {

    private val startTimes = ConcurrentHashMap<String, Long>()

    fun start(name: String) {
        startTimes[name] = SystemClock.elapsedRealtime()
    }

    /** Logs the time since [start] of [name] and returns it in milliseconds; null if it was not started. */
    fun end(name: String): Long? {
        val startTime = startTimes.remove(name) ?: return null
        val millis = SystemClock.elapsedRealtime() - startTime
        Logger.debug("Duration") { "$name: $millis ms" }
        return millis
    }
}
