package com.bralevo.unified.html.webserver

import android.content.Context
import android.webkit.MimeTypeMap
import com.bralevo.game.GameWrapperFactory
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.utils.Logger
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * The local web server the downloaded games of a technology are loaded from: it answers GET
 * requests on localhost:[PORT] with the files under the technology's games folder
 * (files/games/<wrapper's game type>).
 */
object WebServer {

    const val PORT = 8080

    private var serverSocket: ServerSocket? = null

    @Synchronized
    fun start(context: Context, gameTechnology: GameInfo.GameTechnology) {
        stop()
        val wrapper = GameWrapperFactory.ALL.firstOrNull { gameTechnology in it.technologies } ?: return
        val root = File(context.filesDir, "games/${wrapper.gameType}").canonicalFile
        val socket = try {
            ServerSocket(PORT, 0, InetAddress.getByName("127.0.0.1"))
        } catch (e: IOException) {
            Logger.e(exception = e) { "Web server not started" }
            return
        }
        serverSocket = socket
        thread(name = "WebServer", isDaemon = true) {
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                thread(isDaemon = true) { client.use { serve(it, root) } }
            }
        }
    }

    @Synchronized
    fun stop() {
        serverSocket?.close()
        serverSocket = null
    }

    private fun serve(client: Socket, root: File) {
        val requestLine = client.getInputStream().bufferedReader().readLine() ?: return
        val parts = requestLine.split(" ")
        val output = client.getOutputStream()
        if (parts.size < 2 || parts[0] != "GET") {
            output.respond(405, "Method Not Allowed")
            return
        }
        val path = URLDecoder.decode(parts[1].substringBefore('?'), "UTF-8")
        val file = File(root, path).canonicalFile
        if (!file.path.startsWith(root.path) || !file.isFile) {
            output.respond(404, "Not Found")
            return
        }
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
        output.respond(200, "OK", type, file.length())
        file.inputStream().use { it.copyTo(output) }
        output.flush()
    }

    private fun OutputStream.respond(code: Int, reason: String, type: String = "text/plain", length: Long = 0) {
        write(
            ("HTTP/1.1 $code $reason\r\nContent-Type: $type\r\nContent-Length: $length\r\n" +
                    "Access-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n").toByteArray()
        )
        flush()
    }
}
