package com.bralevo.middle.network

import android.content.Context
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.network.NCNetworkManager
import kotlinx.coroutines.flow.Flow

interface Network {
    val networkConfiguration: NetworkConfiguration

    /**
     * Mutable and nullable, so callers can replace or clear it after the network is built.
     */
    var reconnectionManager: ReconnectionManager?

    val isConnected: Boolean

    val networkManager: NCNetworkManager

    val offlineNetworkManager: NCNetworkManager

    val reconnectFlow: Flow<Unit>

    val connectEventFlow: Flow<Unit>

    val reSubscribeEventFlow: Flow<Unit>

    /**
     * Connects to the licensee's front end server that the loaded configuration names.
     */
    suspend fun connect()

    /**
     * Connects to the given address and port.
     */
    suspend fun connect(
        context: Context,
        port: String,
        address: String,
        secured: Boolean,
    )

    /**
     * Overload of connect that also takes a connection timeout, given in whole seconds.
     */
    suspend fun connect(
        context: Context,
        port: String,
        address: String, secured: Boolean,
        timeoutSeconds: Int
    )


    /**
     * Checks the network connection.
     */
    suspend fun checkNetworkConnection()

    /**
     * Force reconnect
     */
    suspend fun forceReconnect()

    fun dispose()

    /** Loads the media item of [type]; null when the configuration names none. */
    suspend fun loadImage(type: RequestType): Media?

    /**
     * The message may be null, as Exception itself allows.
     */
    class NoInternetException(message: String?) : Exception(message)
}
