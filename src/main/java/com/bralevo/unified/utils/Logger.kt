package com.bralevo.unified.utils

import android.util.Log
import ua.pp.ihorzak.alog.ALogFormatter
import ua.pp.ihorzak.alog.ALogFormatterDelegate
import ua.pp.ihorzak.alog.ALogLevel

/**
 * The app's log, written to android.util.Log.
 *
 * Every level takes any number of arguments, an optional exception and an optional message lambda,
 * e.g. `Logger.e(TAG, "text", e)`, `Logger.d { "text" }`, `Logger.w(TAG) { "text" }`. With two or more
 * arguments, a leading String or Class is the tag; otherwise the tag given to [init] is used.
 */
object Logger {

    private var tag = "Logger"

    /** Debug and verbose lines are written only when enabled. */
    private var isDebugEnabled = true

    private val throwableFormatter: ALogFormatter<Throwable> =
        ALogFormatter.create(ALogFormatterDelegate { Log.getStackTraceString(it) })

    private val classFormatter: ALogFormatter<Class<*>> =
        ALogFormatter.create(ALogFormatterDelegate { it.simpleName })

    fun init(tag: String, isDebugEnabled: Boolean) {
        this.tag = tag
        this.isDebugEnabled = isDebugEnabled
    }

    fun v(vararg args: Any?, exception: Throwable? = null, message: (() -> Any?)? = null) =
        log(ALogLevel.VERBOSE, args, exception, message)

    fun d(vararg args: Any?, exception: Throwable? = null, message: (() -> Any?)? = null) =
        log(ALogLevel.DEBUG, args, exception, message)

    fun i(vararg args: Any?, exception: Throwable? = null, message: (() -> Any?)? = null) =
        log(ALogLevel.INFO, args, exception, message)

    fun w(vararg args: Any?, exception: Throwable? = null, message: (() -> Any?)? = null) =
        log(ALogLevel.WARNING, args, exception, message)

    fun e(vararg args: Any?, exception: Throwable? = null, message: (() -> Any?)? = null) =
        log(ALogLevel.ERROR, args, exception, message)

    fun verbose(vararg args: Any?, message: (() -> Any?)? = null) = v(*args, message = message)

    fun debug(vararg args: Any?, message: (() -> Any?)? = null) = d(*args, message = message)

    fun info(vararg args: Any?, message: (() -> Any?)? = null) = i(*args, message = message)

    fun warn(vararg args: Any?, message: (() -> Any?)? = null) = w(*args, message = message)

    fun error(vararg args: Any?, message: (() -> Any?)? = null) = e(*args, message = message)

    /** An error worth seeing only while debugging. */
    fun derror(vararg args: Any?) {
        if (isDebugEnabled) e(*args)
    }

    /** A line of the geolocation check's own trace. */
    fun logK(message: () -> Any?) = i("K", message = message)

    fun logEx(exception: Throwable) = e(exception = exception)

    fun event(vararg args: Any?) = i("EVENT", *args)

    /** Marks the end of the caller's section in the log. */
    fun end() = d("end of " + Throwable().stackTrace.getOrNull(1)?.let { "${it.className}.${it.methodName}" })

    private fun log(level: ALogLevel, args: Array<out Any?>, exception: Throwable?, message: (() -> Any?)?) {
        if (!isDebugEnabled && level >= ALogLevel.DEBUG) return
        val first = args.firstOrNull()
        val hasTag = args.size > 1 || (args.size == 1 && message != null)
        val lineTag = when {
            hasTag && first is Class<*> -> classFormatter.format(first)
            hasTag && first is String -> first
            else -> tag
        }
        val parts = (if (hasTag && (first is Class<*> || first is String)) args.drop(1) else args.toList()) +
            listOfNotNull(message?.invoke(), exception)
        val text = parts.joinToString(" ") {
            when (it) {
                is Throwable -> throwableFormatter.format(it).orEmpty()
                is Class<*> -> classFormatter.format(it).orEmpty()
                else -> it.toString()
            }
        }
        Log.println(level.getAndroidPriority(), lineTag, text)
    }
}
