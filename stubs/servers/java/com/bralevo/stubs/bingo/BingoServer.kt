// Stand-in for the bingo lobby server (the XML lobby calls and the JSON login), on loopback.
package com.bralevo.stubs.bingo

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Serves the rooms of a data file (stubs/servers/data/bingo-lobby.json) on 127.0.0.1; port 0 takes a
 * free port, read back from port. A session is a cookie, BINGOSESSION=<id>, given on Set-Cookie.
 * - POST /login {"token": "<userName>:<token>"} → {"loggedOn": true} and a logged-on session for a
 *   token with both parts, else {"loggedOn": false}.
 * - POST /lobby/{sec|unsec}, a text/xml <Request> with one of:
 *   SetPlatform type → <SetPlatform success="true"/> (a new session when the cookie names none);
 *   UpdateLobby lobbyName → <UpdateLobby lobbyName> with a <Room> per room;
 *   LobbyRoomInformation lobbyName gameName → <LobbyRoomInformation> of that room.
 *   The last two need a session whose platform is set, and a logged-on one under "sec"; otherwise,
 *   or for an unknown room, the answer holds <Error code errorId> (UpdateLobby keeps its element).
 * Every answer is <Response timestamp>; startsIn counts down each room's game interval.
 */
class BingoServer(dataFile: File, port: Int = 0) : Closeable {
    private val data = Gson().fromJson(dataFile.readText(), Data::class.java)
    private val sessions = ConcurrentHashMap<String, Session>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = http.address.port

    init {
        http.createContext("/") { exchange -> answer(exchange) }
        http.start()
    }

    override fun close() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.reader().readText()
        val session = exchange.requestHeaders.getFirst("Cookie")
            ?.substringAfter("$COOKIE=", "")?.substringBefore(";")?.let { sessions[it] }
        val path = exchange.requestURI.path
        val (type, reply) = when {
            path == "/login" -> "application/json" to login(exchange, body)
            path.startsWith("/lobby/") -> "text/xml" to lobby(exchange, session, path.removePrefix("/lobby/") == "sec", body)
            else -> "text/plain" to "No such call: $path"
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (type == "text/plain") 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun login(exchange: HttpExchange, body: String): String {
        val token = JsonParser.parseString(body).asJsonObject.get("token")?.asString.orEmpty()
        val loggedOn = token.substringBefore(":").isNotEmpty() && token.substringAfter(":", "").isNotEmpty()
        if (loggedOn) newSession(exchange).apply { this.loggedOn = true }
        return """{"loggedOn":$loggedOn}"""
    }

    private fun lobby(exchange: HttpExchange, known: Session?, secured: Boolean, body: String): String {
        val request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(body.byteInputStream()).documentElement.childElements().first()
        val reply = StringBuilder("<Response timestamp=\"${System.currentTimeMillis()}\">")
        val session = if (request.tagName == "SetPlatform") known ?: newSession(exchange) else known
        val refusal = when {
            session == null -> "NO_SESSION"
            request.tagName != "SetPlatform" && !session.platformSet -> "NO_PLATFORM"
            secured && !session.loggedOn -> "NOT_LOGGED_ON"
            else -> null
        }
        when (request.tagName) {
            "SetPlatform" -> {
                session!!.platformSet = true
                reply.append("<SetPlatform success=\"true\"/>")
            }
            "UpdateLobby" -> {
                refusal?.let { reply.append(error(it)) }
                reply.append("<UpdateLobby lobbyName=\"${escape(request.getAttribute("lobbyName"))}\">")
                if (refusal == null) data.rooms.forEach { reply.append(it.xml("Room")) }
                reply.append("</UpdateLobby>")
            }
            "LobbyRoomInformation" -> {
                val room = data.rooms.firstOrNull { it.gameName == request.getAttribute("gameName") }
                reply.append(
                    if (refusal != null || room == null) error(refusal ?: "NO_SUCH_ROOM")
                    else room.xml("LobbyRoomInformation")
                )
            }
            else -> reply.append(error("UNKNOWN_REQUEST"))
        }
        return reply.append("</Response>").toString()
    }

    private fun newSession(exchange: HttpExchange): Session {
        val id = UUID.randomUUID().toString()
        exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$id")
        return Session().also { sessions[id] = it }
    }

    private fun error(code: String) = "<Error code=\"$code\" errorId=\"${UUID.randomUUID()}\"/>"

    private class Data(val rooms: List<Room>)

    private class Room(
        val gameName: String,
        val displayName: String,
        val gameType: String,
        val ticketPrice: String,
        val jackpot: String,
        val players: Int,
        val intervalSeconds: Long
    ) {
        fun xml(tag: String): String {
            val startsIn = intervalSeconds - System.currentTimeMillis() / 1000 % intervalSeconds
            return "<$tag gameName=\"${escape(gameName)}\" displayName=\"${escape(displayName)}\" " +
                "gameType=\"$gameType\" ticketPrice=\"$ticketPrice\" jackpot=\"$jackpot\" " +
                "players=\"$players\" startsIn=\"$startsIn\"/>"
        }
    }

    private class Session {
        @Volatile
        var platformSet = false

        @Volatile
        var loggedOn = false
    }

    companion object {
        private const val COOKIE = "BINGOSESSION"

        /** The shipped data file, looked for from the working directory up. */
        fun defaultDataFile(): File =
            generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/servers/data/bingo-lobby.json") }
                .first { it.exists() }
    }
}

private fun Element.childElements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

private fun escape(text: String) =
    text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
