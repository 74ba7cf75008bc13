package com.bralevo.unified.network

import com.bralevo.core.client.api.ConnectEvent
import com.bralevo.core.client.api.DisconnectEvent
import com.bralevo.unified.utils.Logger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.io.Writer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/**
 * The platform's socket (OGW), over TCP or, given an SSLContext, TLS. One JSON object a line:
 * {"type": name, "data": payload}. A message goes out under its class's simple name, a service
 * call as "Service.method" with its arguments as a JSON array; an incoming message becomes the
 * class the resolver holds for its name (names it doesn't hold are dropped). One connection at a
 * time: its ConnectEvent, messages, OgwConnectionFailure and DisconnectEvent go to the listener
 * given to connect. dispatcher names the threads.
 */
class NCJsonSocketConnector @JvmOverloads constructor(
    val dispatcher: String,
    val hostAddress: InetAddress?,
    val port: Int,
    private val sslContext: SSLContext? = null
) {
    val resolver = Resolver()

    private val gson = Gson()

    @Volatile
    private var connection: Connection? = null

    val isConnected: Boolean
        get() = connection?.isOpen == true

    private val socketAddressStr: String
        get() = "${hostAddress?.hostName}:$port"

    /** Closes the current connection, if any, and opens a new one in the background. */
    fun connect(listener: (Any) -> Unit) {
        disconnect()
        val connection = Connection(listener)
        this.connection = connection
        thread(name = "NCJsonSocketConnector-$dispatcher", isDaemon = true) { connection.run() }
    }

    /** The listener gets DisconnectEvent before this returns, if the connection was open. */
    fun disconnect() {
        connection?.close()
    }

    fun write(message: Any) = send(message.javaClass.simpleName, gson.toJsonTree(message))

    fun send(type: String, data: JsonElement) {
        val connection = connection
        val frame = JsonObject().apply {
            addProperty("type", type)
            add("data", data)
        }
        try {
            val output = connection?.output ?: throw SocketException("Socket is closed")
            synchronized(output) {
                output.write(frame.toString())
                output.write("\n")
                output.flush()
            }
        } catch (e: IOException) {
            connection?.listener?.invoke(OgwConnectionFailure(e, socketAddressStr))
            throw e
        }
    }

    private fun decode(line: String): Any? {
        val frame = JsonParser.parseString(line).asJsonObject
        val name = frame.get("type").asString
        val type = resolver.typeFor(name) ?: return null.also { Logger.w(TAG, "Dropped message $name") }
        return gson.fromJson(frame.get("data"), type)
    }

    private inner class Connection(val listener: (Any) -> Unit) {
        private var socket: Socket? = null
        private var ended = false

        @Volatile
        var output: Writer? = null

        val isOpen: Boolean
            get() = synchronized(this) { socket != null && !ended }

        fun run() {
            val socket = try {
                open()
            } catch (e: IOException) {
                synchronized(this) {
                    if (!ended) {
                        ended = true
                        listener(OgwConnectionFailure(e, socketAddressStr))
                    }
                }
                return
            }
            synchronized(this) {
                if (ended) {
                    socket.close()
                    return
                }
                this.socket = socket
                output = socket.getOutputStream().bufferedWriter()
                listener(ConnectEvent())
            }
            try {
                val input = socket.getInputStream().bufferedReader()
                while (true) {
                    val line = input.readLine() ?: break
                    decode(line)?.let(listener)
                }
            } catch (e: Exception) {
                Logger.w(TAG, exception = e) { "Connection to $socketAddressStr ended" }
            } finally {
                close()
            }
        }

        private fun open(): Socket {
            val host = hostAddress ?: throw UnknownHostException("No host for $socketAddressStr")
            val plain = Socket().also { it.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT) }
            val context = sslContext ?: return plain
            return try {
                (context.socketFactory.createSocket(plain, host.hostName, port, true) as SSLSocket).apply {
                    sslParameters = sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                    startHandshake()
                }
            } catch (e: IOException) {
                plain.close()
                throw e
            }
        }

        fun close() {
            synchronized(this) {
                if (ended) return
                ended = true
                val socket = socket ?: return
                socket.close()
                listener(DisconnectEvent())
            }
        }
    }

    /** Knows the message classes by their simple names. */
    class Resolver {
        private val types = ConcurrentHashMap<String, Class<*>>()

        fun addType(type: Class<*>) {
            types[type.simpleName] = type
        }

        fun typeFor(name: String): Class<*>? = types[name]
    }

    private companion object {
        const val TAG = "NCJsonSocketConnector"
        const val CONNECT_TIMEOUT = 10_000
    }
}
