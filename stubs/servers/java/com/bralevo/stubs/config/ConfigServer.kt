// Stand-in for the configuration CDN: a plain HTTP file server on loopback.
package com.bralevo.stubs.config

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Serves the files of [folder] (stubs/servers/data/config: load.php, the config files) on
 * 127.0.0.1 by GET (and HEAD), their path being the request's; a folder's path serves its index.json, and a
 * missing file is a 404. Port 0 takes a free port, read back from [port].
 */
class ConfigServer(private val folder: File, port: Int = 0) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    /** The address of [path] on this server. */
    fun url(path: String) = "http://127.0.0.1:$port/${path.trimStart('/')}"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val file = File(folder, exchange.requestURI.path).let { if (it.isDirectory) File(it, "index.json") else it }
                val bytes = file.takeIf { exchange.requestMethod in setOf("GET", "HEAD") && it.isFile }?.readBytes()
                if (bytes == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else if (exchange.requestMethod == "HEAD") {
                    // A HEAD answer gives the file's length and date, and no body.
                    exchange.responseHeaders.add("Content-Length", bytes.size.toString())
                    exchange.responseHeaders.add("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified())))
                    exchange.sendResponseHeaders(200, -1)
                } else {
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    exchange.responseBody.write(bytes)
                }
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    companion object {
        private val HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC)

        /** stubs/servers/data/config, found from the working folder up. */
        fun defaultFolder(): File =
            generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/servers/data/config") }
                .first { it.isDirectory }
    }
}
