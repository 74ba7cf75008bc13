/*
 * Manages one socket connection to the front-end gateway. connect resolves host and port and
 * builds a JSON socket connector, and init creates an online and an offline NCNetworkManager that
 * share that connector. init then registers handlers and connects, and connect polls until a
 * ConnectEvent sets isConnected. The handlers track connect and disconnect state, send analytics
 * on success and failure, answer server pings and arm a ping timeout that asks reconnectionManager
 * to reconnect. Three shared flows tell collectors about connect starts, handler re-subscriptions
 * and reconnects. init must run before networkManager, offlineNetworkManager or forceReconnect are
 * used.
 */
package com.bralevo.middle.network

import android.content.Context
import android.os.SystemClock

import com.bralevo.core.client.api.ConnectEvent
import com.bralevo.core.client.api.DisconnectEvent
import com.bralevo.core.client.api.IEventHandler
import com.bralevo.core.client.keepalive.proxy.api.IKeepAliveService
import com.bralevo.gateway.api.messages.ServerPingMessage
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.Repository
import com.bralevo.middle.frontend.multidomain.MultiDomainUtils
import com.bralevo.middle.language.LanguageManager
import com.bralevo.middle.ums.message.GetPlayerInfoErrorResponse
import com.bralevo.middle.ums.message.GetPlayerInfoResponse
import com.bralevo.middle.ums.message.UmsLoginByTokenResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLoginErrorResponse
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.network.NCEventDispatcherThread
import com.bralevo.unified.network.NCJsonSocketConnector
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.network.OgwConnectionFailure
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.flowTimer
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable

import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException

import javax.net.ssl.SSLContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class NetworkImpl(
    private val repository: Repository,
    languageManager: LanguageManager?,
    context: Context,
    private val analytics: Analytics
) : Network {
    /**
     * The application context is kept so the parameterless connect does not hold on to the
     * caller's context.
     */
    private val appContext = context.applicationContext
    override val networkConfiguration: NetworkConfiguration =
        DefaultNetworkConfiguration(repository, languageManager, context)

    /**
     * Stays null until init runs. The public networkManager getter throws IllegalStateException
     * before then, while the internal code checks for null with ?. or asserts with !!.
     */
    private var networkManagerNullable: NCNetworkManager? = null
    /**
     * Assigned on every init, and reading it before the first init throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var offlineNetworkManager: NCNetworkManager
        private set
    override val networkManager: NCNetworkManager
        get() = networkManagerNullable ?: error("Network manager is not initialized")

    override var reconnectionManager: ReconnectionManager? = null
    /**
     * Set to true only by the ConnectEvent handler, and to false by the DisconnectEvent handler
     * and dispose. connect polls this flag to know when the connection is up.
     */
    override var isConnected = false
        private set

    /**
     * These are built with no replay, so a collector that starts after an emission misses it.
     */
    private val onConnectEventFlow = MutableSharedFlow<Unit>()
    private val onReSubscribeEventFlow = MutableSharedFlow<Unit>()
    private val onReconnectFlow = MutableSharedFlow<Unit>()

    override val connectEventFlow: Flow<Unit>
        get() = onConnectEventFlow
    override val reSubscribeEventFlow: Flow<Unit>
        get() = onReSubscribeEventFlow
    override val reconnectFlow: Flow<Unit>
        get() = onReconnectFlow

    private var lastPingTime: Long? = null
    /**
     * Holds the single ping-timeout timer. Each ServerPingMessage replaces it, and dispose cancels
     * it.
     */
    private var pingTimerJob: Job? = null

    /**
     * Registers the UMS response classes with the connector's resolver so those messages can be
     * decoded. It needs networkManagerNullable to be set, which is why it is called only from init
     * after that assignment. A failing addType is caught, so init carries on.
     */
    private fun addCustomTypes() {
        val resolver = networkManagerNullable!!.connector.resolver
        try {
            resolver.addType(UmsLoginByTokenResponse::class.java)
            resolver.addType(UMSGW_UMSLoginErrorResponse::class.java)
            resolver.addType(GetPlayerInfoResponse::class.java)
            resolver.addType(GetPlayerInfoErrorResponse::class.java)
        } catch (e: Exception) {
            Logger
        }
    }

    /**
     * Runs on the IO dispatcher. It disconnects and reconnects only when the manager is marked
     * offline or isConnected is false, and does nothing before init. It does not wait for the new
     * ConnectEvent.
     */
    override suspend fun checkNetworkConnection() {
        withContext(Dispatchers.IO) {
            networkManagerNullable?.let {
                if (it.isOffline() || !isConnected) {
                    it.setOffline(false)
                    it.disconnect()
                    it.connect()
                }
            }
        }
    }

    /** The server may carry its own port; 443 is the TLS one. */
    override suspend fun connect() {
        val server = repository.licenseeEnvironmentConfig.frontEndServer.orEmpty()
        // The port comes from the server string, then the configured frontEndPort, then 443. TLS
        // is used only when the result is 443, so a configured port of 8443 connects without TLS.
        val port = MultiDomainUtils.portOf(server) ?: repository.licenseeEnvironmentConfig.frontEndPort ?: 443
        connect(appContext, port.toString(), MultiDomainUtils.hostOf(server), port == 443)
    }

    override suspend fun connect(context: Context, port: String, address: String, secured: Boolean) {
        // Uses a default timeout of 15 seconds.
        connect(context, port, address, secured, 15)
    }

    override suspend fun connect(
        context: Context,
        port: String,
        address: String,
        secured: Boolean,
        timeoutSeconds: Int
    ) {
        withContext(Dispatchers.IO) {
            // For example, 15 s gives 15000 ms. init does not suspend, so a slow DNS lookup inside
            // it is not cut short by this timeout. Because the loop polls once a second, success
            // is noticed up to about one second after the ConnectEvent. On timeout,
            // TimeoutCancellationException reaches the caller, and the manager created by init
            // stays in place.
            withTimeout(timeoutSeconds * 1000L) {
                init(context, port, address, secured)
                // wait for the connect event
                while (!isConnected) {
                    delay(1000L)
                }
            }
        }
    }

    private var keepAliveService: IKeepAliveService? = null

    /**
     * Only SPLASH_VIDEO exists. A null or blank URL gives null. Otherwise the whole body is read
     * into memory on the IO dispatcher, and any I/O failure propagates to the caller.
     */
    override suspend fun loadImage(type: RequestType): Media? = withContext(Dispatchers.IO) {
        val url = when (type) {
            RequestType.SPLASH_VIDEO -> repository.licenseeSettings.splashVideoUrl
        }
        url?.takeIf { it.isNotBlank() }?.let { Media(it, type.fileName, java.net.URL(it).readBytes()) }
    }

    override fun dispose() {
        networkManagerNullable?.let {
            // handlers are not registered again after disposal
            it.setClearHandlersListener { }
            it.disconnect()
            it.clearAllHandlers()
        }

        // Cancelling the timer stops a pending timeout from forcing a reconnect after disposal.
        pingTimerJob.cancelSafely()
        pingTimerJob = null

        // The manager reference is kept, so a later checkNetworkConnection would still reconnect
        // it. Resetting the flag makes the next connect wait for a fresh ConnectEvent.
        isConnected = false
    }

    override suspend fun forceReconnect() {
        withContext(Dispatchers.IO) {
            // Marking the manager offline makes the condition in checkNetworkConnection true, so
            // the call always disconnects and reconnects. The !! throws if init has not run yet.
            networkManagerNullable!!.setOffline(true)
            checkNetworkConnection()
        }
    }

    private fun init(context: Context, port: String, address: String, secured: Boolean) {
        val connector = createConnector("V1", port, address, secured)

        // The previous manager is disconnected before it is replaced, so two live connections
        // never run side by side.
        networkManagerNullable?.disconnect()
        // Each init makes a new manager. The identity check inside its listener lets a replaced
        // manager's clear events pass without re-subscribing.
        networkManagerNullable = object : NCNetworkManager(context, connector, address) {
        }.also { networkManager ->

            networkManager.setClearHandlersListener {
                // handlers were cleared: register them again and notify subscribers
                if (networkManagerNullable === networkManager) {
                    subscribe()
                    onReSubscribeEventFlow.onNext()
                }
            }
        }

        // The offline manager shares the same connector and starts in the offline state.
        offlineNetworkManager = object : NCNetworkManager(context, connector, address) {
        }.apply {
            setOffline(true)
        }

        // Types and handlers are registered before connect so that the first ConnectEvent is not
        // missed.
        addCustomTypes()
        subscribe()
        networkManagerNullable?.connect()
        // This fires as soon as connecting has been started, not when the ConnectEvent arrives.
        onConnectEventFlow.onNext()
        keepAliveService = networkManagerNullable?.getServiceImplementation(IKeepAliveService::class.java)
    }

    private fun createConnector(
        dispatcher: String,
        port: String,
        address: String,
        secured: Boolean
    ): NCJsonSocketConnector {
        // A port that is not a number throws NumberFormatException. A failed DNS lookup gives a
        // null host instead of an exception.
        val parsedPort = port.toInt()
        val host = try {
            InetAddress.getByName(address)
        } catch (e: UnknownHostException) {
            Logger
            null
        }
        return if (secured) {
            NCJsonSocketConnector(dispatcher, host, parsedPort, SSLContext.getDefault())
        } else {
            NCJsonSocketConnector(dispatcher, host, parsedPort)
        }
    }

    /**
     * Each server ping gets a pong through the keep-alive service, if one was found, and restarts
     * the timeout timer.
     */
    private val serverPingMessageHandler = IEventHandler<ServerPingMessage> {
        keepAliveService?.pong() // send pong automatically
        lastPingTime = SystemClock.currentThreadTimeMillis()
        // Each ping restarts the one timer. After PING_TIMEOUT (20 000 ms) without a ping it calls
        // forceReconnect on reconnectionManager, if one is set.
        pingTimerJob.cancelSafely()
        pingTimerJob = flowTimer(PING_TIMEOUT)
            .flowOn(Dispatchers.IO)
            .onEach {
                Logger
                reconnectionManager?.forceReconnect()
            }
            .onCompletion { }
            .catch {
                Logger
            }
            .launchIn(uiScopeNonCancelable)
    }

    /**
     * Registers handlers on the current manager. It is called from init and again whenever that
     * manager clears its handlers, and does nothing when no manager exists.
     */
    private fun subscribe() {
        networkManagerNullable
            ?.apply {
                registerEventHandler(serverPingMessageHandler, ServerPingMessage::class.java)

                //Save connection statuses
                registerEventHandler(
                    IEventHandler { _: ConnectEvent ->
                        this@NetworkImpl.isConnected = true
                        // A success sends two events: one with host and IP, and a connection event
                        // marked success true for service ogw.
                        analytics.sendEvent(
                            Events.just("ogw_connection_success")
                                .withPlaceholder("{targetHost}", connector.hostAddress!!.hostName)
                                .withPlaceholder("{targetIp}", connector.hostAddress!!.hostAddress)
                        )
                        analytics.sendEvent(
                            Events
                                .multiStepEvent("mixpanel_connection_event", System.currentTimeMillis())
                                .withPlaceholder("{targetHost}", connector.hostAddress?.hostName ?: "")
                                .withPlaceholder("{targetIp}", connector.hostAddress?.hostAddress.orEmpty())
                                .withPlaceholder("{targetService}", "ogw")
                                .withPlaceholder("{success}", "true")
                        )
                    },
                    ConnectEvent::class.java
                )
                registerEventHandler(
                    IEventHandler { _: DisconnectEvent ->
                        this@NetworkImpl.isConnected = false
                    },
                    DisconnectEvent::class.java
                )
                registerEventHandler(
                    IEventHandler { _: NCEventDispatcherThread.ReconnectEvent ->
                        onReconnectFlow.onNext()
                    },
                    NCEventDispatcherThread.ReconnectEvent::class.java
                )
                // The start times are saved on every subscribe, so the failure events below
                // measure from the most recent init or re-subscribe.
                analytics.saveEventStartTime("ogw_connection_failure", System.currentTimeMillis())
                analytics.saveEventStartTime("ogw_connection_failure_on_all_domains", System.currentTimeMillis())
                registerEventHandler(
                    IEventHandler { ex: OgwConnectionFailure ->
                        analytics.sendEvent(
                            Events
                                .multiStepEvent(
                                    "ogw_connection_failure",
                                    analytics.removeEventStartTime("ogw_connection_failure")
                                )
                                .withPlaceholder("{details}", ex.cause.message)
                                .withPlaceholder("{targetHost}", ex.socketAddressStr)
                                .withPlaceholder(
                                    "{targetIp}",
                                    if (connector.hostAddress != null) connector.hostAddress!!.hostAddress else ""
                                )
                        )
                        // Each OgwConnectionFailure sends the per-attempt failure event, the
                        // all-domains failure event and a connection event marked success false.
                        analytics.sendEvent(
                            Events.multiStepEvent(
                                "ogw_connection_failure_on_all_domains",
                                analytics.removeEventStartTime("ogw_connection_failure_on_all_domains")
                            )
                        )

                        analytics.sendEvent(
                            Events
                                .multiStepEvent("mixpanel_connection_event", System.currentTimeMillis())
                                .withPlaceholder("{targetHost}", connector.hostAddress?.hostName ?: "")
                                .withPlaceholder("{targetIp}", connector.hostAddress?.hostAddress.orEmpty())
                                .withPlaceholder("{targetService}", "ogw")
                                .withPlaceholder("{success}", "false")
                        )
                        // broken pipe brings to not functional service
                        (ex.cause as? SocketException)?.let {
                            // The message must match exactly. A SocketException with message
                            // "Broken pipe" forces a reconnect, while "Connection reset" only
                            // produces the analytics events above.
                            if (it.message == EXCEPTION_BROKEN_PIPE || it.message == EXCEPTION_SOCKET_IS_CLOSED) {
                                reconnectionManager?.forceReconnect()
                            }
                        }
                    },
                    OgwConnectionFailure::class.java
                )
            }
    }

    /**
     * The two message strings are compared with SocketException.message by exact equality in the
     * failure handler.
     */
    companion object {
        const val PING_TIMEOUT = 20000L
        const val EXCEPTION_BROKEN_PIPE = "Broken pipe"
        const val EXCEPTION_SOCKET_IS_CLOSED = "Socket is closed"
    }
}
