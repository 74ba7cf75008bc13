package com.bralevo.unified.utils.corouatines

import com.bralevo.unified.utils.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

/**
 * App-long scopes that nobody cancels; under their SupervisorJob a failing coroutine cancels
 * neither the scope nor its siblings.
 */
val ioScopeNonCancelable: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

val uiScopeNonCancelable: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/** A new scope on each call, owned (and cancelled) by its caller. */
fun getNewUiScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

val newIoScope: CoroutineScope
    get() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Launches block and logs whatever it throws, so a failure neither crashes the app nor cancels
 * this scope.
 */
fun CoroutineScope.launchCatching(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Logger.e(exception = e) { "launchCatching" }
    }
}

/**
 * Emits value without suspending the caller. When collectors are not ready to take it at once,
 * the emission is queued in call order and delivered to them as they get ready.
 */
fun <T> MutableSharedFlow<T>.onNext(value: T) {
    if (!tryEmit(value)) {
        ioScopeNonCancelable.launch(start = CoroutineStart.UNDISPATCHED) { emit(value) }
    }
}

fun MutableSharedFlow<Unit>.onNext() = onNext(Unit)

@JvmName("onNextTo")
fun <T> onNext(flow: MutableSharedFlow<T>, value: T) = flow.onNext(value)

fun Job?.cancelSafely() {
    this?.cancel()
}

fun CoroutineScope.cancelChildren() = coroutineContext.cancelChildren()

/** A flow that emits once, delayMillis after it is collected. */
fun flowTimer(delayMillis: Long): Flow<Unit> = flow {
    delay(delayMillis)
    emit(Unit)
}

/** The latest value of each period of periodMillis. */
@OptIn(FlowPreview::class)
fun <T> Flow<T>.throttleLast(periodMillis: Long): Flow<T> = sample(periodMillis)

fun Continuation<Unit>.complete() = resume(Unit)

fun <T> Continuation<T>.onSuccess(value: T) = resume(value)

fun <T> Continuation<T>.onError(error: Throwable) = resumeWithException(error)
