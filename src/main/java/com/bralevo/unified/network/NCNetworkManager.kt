package com.bralevo.unified.network

import android.content.Context
import com.bralevo.core.client.api.ConnectEvent
import com.bralevo.core.client.api.DisconnectEvent
import com.bralevo.core.client.api.IEventHandler
import com.bralevo.unified.utils.Logger
import com.google.gson.Gson
import java.io.IOException
import java.io.UncheckedIOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.SocketException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * One session with the platform over a connector: handlers registered per message class, service
 * proxies that send each call as a request, and events dispatched on one NCEventDispatcherThread.
 * When a connection ends, its DisconnectEvent is dispatched, then every handler is cleared and the
 * clear-handlers listener runs, before any later event. While offline, service calls are not sent.
 */
abstract class NCNetworkManager(
    context: Context,
    val connector: NCJsonSocketConnector,
    address: String
) {
    private val handlers = ConcurrentHashMap<Class<*>, CopyOnWriteArraySet<IEventHandler<Any?>>>()

    @Volatile
    private var clearHandlersListener: (() -> Unit)? = null

    @Volatile
    private var offline = false

    private var wasConnected = false

    private val gson = Gson()

    private val dispatcherThread by lazy {
        NCEventDispatcherThread("NCEventDispatcherThread-${connector.dispatcher}", ::dispatch).apply { start() }
    }

    fun connect() = connector.connect(dispatcherThread::post)

    fun disconnect() = connector.disconnect()

    fun setOffline(offline: Boolean) {
        this.offline = offline
    }

    fun isOffline(): Boolean = offline

    fun hasConnection(): Boolean = !offline && connector.isConnected

    @Suppress("UNCHECKED_CAST")
    fun <T> registerEventHandler(handler: IEventHandler<T>, type: Class<T>) {
        connector.resolver.addType(type)
        handlers.getOrPut(type) { CopyOnWriteArraySet() }.add(handler as IEventHandler<Any?>)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> unregisterEventHandler(handler: IEventHandler<T>, type: Class<T>) {
        handlers[type]?.remove(handler as IEventHandler<Any?>)
    }

    /** The messages of one type, for as long as the flow is collected. */
    fun <T> registerEventHandler(type: Class<T>): Flow<T> = callbackFlow {
        val handler = IEventHandler<T> { trySend(it) }
        registerEventHandler(handler, type)
        awaitClose { unregisterEventHandler(handler, type) }
    }.buffer(Channel.UNLIMITED)

    fun clearAllHandlers() {
        handlers.clear()
        clearHandlersListener?.invoke()
    }

    fun setClearHandlersListener(listener: () -> Unit) {
        clearHandlersListener = listener
    }

    /**
     * Sends a request through apiCall and suspends until its answer: the success message, or throws on the error one.
     * Offline, or once the connection ends (which clears every handler), no answer can come: it throws then too.
     */
    suspend fun <S, E> apiCall(
        successClass: Class<S>,
        errorClass: Class<E>,
        apiCall: (NCNetworkManager) -> Unit
    ): S = suspendCancellableCoroutine { continuation ->
        lateinit var errorHandler: IEventHandler<E>
        lateinit var successHandler: IEventHandler<S>
        lateinit var disconnectHandler: IEventHandler<DisconnectEvent>
        val unregister = {
            unregisterEventHandler(successHandler, successClass)
            unregisterEventHandler(errorHandler, errorClass)
            unregisterEventHandler(disconnectHandler, DisconnectEvent::class.java)
        }
        successHandler = IEventHandler { message ->
            unregister()
            if (continuation.isActive) continuation.resume(message)
        }
        errorHandler = IEventHandler { message ->
            unregister()
            if (continuation.isActive) continuation.resumeWithException(Exception("${errorClass.simpleName}: $message"))
        }
        disconnectHandler = IEventHandler {
            unregister()
            if (continuation.isActive) continuation.resumeWithException(SocketException("Disconnected"))
        }
        registerEventHandler(successHandler, successClass)
        registerEventHandler(errorHandler, errorClass)
        registerEventHandler(disconnectHandler, DisconnectEvent::class.java)
        continuation.invokeOnCancellation { unregister() }
        try {
            if (offline) throw SocketException("Offline")
            apiCall(this)
        } catch (e: Exception) {
            unregister()
            throw e
        }
    }

    /** A proxy that sends each call as "Service.method" with the arguments, unless offline. */
    fun <T> getServiceImplementation(service: Class<T>): T =
        service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service), object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
                if (method.declaringClass == Any::class.java) return method.invoke(this, *args.orEmpty())
                if (!offline) {
                    try {
                        connector.send("${service.simpleName}.${method.name}", gson.toJsonTree(args.orEmpty()))
                    } catch (e: IOException) {
                        throw UncheckedIOException(e)
                    }
                }
                return null
            }
        }))

    private fun dispatch(event: Any) {
        handlers[event.javaClass]?.forEach { handler ->
            try {
                handler.handle(event)
            } catch (e: Exception) {
                Logger.e(TAG, exception = e) { "Handler failed on ${event.javaClass.simpleName}" }
            }
        }
        when (event) {
            is ConnectEvent -> {
                if (wasConnected) dispatch(NCEventDispatcherThread.ReconnectEvent())
                wasConnected = true
            }
            is DisconnectEvent -> clearAllHandlers()
        }
    }

    private companion object {
        const val TAG = "NCNetworkManager"
    }
}
