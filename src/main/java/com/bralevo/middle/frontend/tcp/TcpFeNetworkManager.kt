package com.bralevo.middle.frontend.tcp

import com.bralevo.core.client.api.ConnectEvent
import com.bralevo.core.client.api.DisconnectEvent
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.frontend.FENetworkManager
import com.bralevo.middle.frontend.entity.BootstrapRequest
import com.bralevo.unified.network.NCJsonSocketConnector
import com.bralevo.unified.network.OgwConnectionFailure
import java.io.IOException
import java.net.InetAddress
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The front-end server over its JSON socket at [host]:[port]: one connection per request, the
 * request sent once connected, the first message of the asked class taken as the answer.
 */
class TcpFeNetworkManager(
    private val host: String,
    private val port: Int,
    private val analytics: Analytics
) : FENetworkManager {

    override suspend fun <T> postRequest(request: BootstrapRequest, responseClass: Class<T>): T? =
        withContext(Dispatchers.IO) {
            val connector = NCJsonSocketConnector(DISPATCHER, InetAddress.getByName(host), port)
            connector.resolver.addType(responseClass)
            try {
                withTimeout(TIMEOUT_MS) {
                    suspendCancellableCoroutine<T?> { continuation ->
                        connector.connect { event ->
                            when {
                                !continuation.isActive -> Unit
                                event is ConnectEvent -> runCatching { connector.write(request) }.onFailure { if (continuation.isActive) continuation.resumeWithException(it) }
                                responseClass.isInstance(event) -> continuation.resume(responseClass.cast(event))
                                event is OgwConnectionFailure -> continuation.resumeWithException(IOException("Front end ${event.socketAddressStr} failed", event.cause))
                                event is DisconnectEvent -> continuation.resumeWithException(IOException("Front end closed the connection"))
                            }
                        }
                    }
                }
            } finally {
                connector.disconnect()
            }
        }

    private companion object {
        const val DISPATCHER = "FE"
        const val TIMEOUT_MS = 15_000L
    }
}
