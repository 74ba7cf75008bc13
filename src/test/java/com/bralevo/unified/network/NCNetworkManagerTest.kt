package com.bralevo.unified.network

import com.bralevo.casino.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.core.client.api.ConnectEvent
import com.bralevo.core.client.api.DisconnectEvent
import com.bralevo.core.client.api.IEventHandler
import com.bralevo.core.client.ums.messages.SetPlayerTagsErrorResponse
import com.bralevo.core.client.ums.messages.SetPlayerTagsRequest
import com.bralevo.core.client.ums.messages.SetPlayerTagsResponse
import com.bralevo.gateway.api.messages.ServerPingMessage
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.system.common.types.api.game.GameMode
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService as IUmsAuthenticationService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ErrorResponse
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerTagsResponse
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NCNetworkManagerTest {
    private val server = PlatformServer(PlatformServer.defaultDataFile())
    private val events = LinkedBlockingQueue<Any>()
    private val manager = managerFor(server.socketPort)

    @After
    fun tearDown() {
        manager.disconnect()
        server.close()
    }

    @Test
    fun loginWithTheRightPasswordReachesTheHandler() {
        manager.connect()
        next<ConnectEvent>()

        login("player1", casinoToken("player1", "Secret-1"))
        val response = next<LoginResponse>()
        assertEquals("USD", response.token.currency)
        assertEquals("US-NJ", response.token.playerJurisdictions)

        // the same connection can't log in twice
        login("player1", casinoToken("player1", "Secret-1"))
        val again = next<LoginErrorResponse>()
        assertEquals(20001, again.errorCode)
        assertEquals("ERR_ALREADY_LOGIN", again.message)
    }

    @Test
    fun wrongPasswordGetsNoTokenAndTheLoginErrorResponse() {
        manager.connect()
        next<ConnectEvent>()

        val (status, _) = pas("/pas/login", mapOf("username" to "player1", "password" to "wrong"))
        assertEquals(401, status)
        login("player1", "a token PAS never issued")
        assertEquals("Your session is invalid.", next<LoginErrorResponse>().message)
    }

    @Test
    fun pingsArriveOnTheServersSchedule() {
        manager.connect()
        next<ConnectEvent>()
        next<ServerPingMessage>()
    }

    @Test
    fun theEndOfAConnectionClearsHandlersAndTheNextConnectIsAReconnect() {
        // as NetworkImpl does: handlers cleared at the end of a connection are registered again
        manager.setClearHandlersListener {
            events.put(CLEARED)
            subscribe(manager)
        }
        manager.connect()
        next<ConnectEvent>()

        manager.disconnect()
        next<DisconnectEvent>()
        assertEquals(CLEARED, next<String>())
        manager.connect()
        next<ConnectEvent>()
        next<NCEventDispatcherThread.ReconnectEvent>()

        // the server going away closes the socket
        server.close()
        next<DisconnectEvent>()
        assertEquals(CLEARED, next<String>())
    }

    @Test
    fun apiCallAnswersWithTheSuccessMessageOrThrowsOnTheErrorOne() = runBlocking {
        manager.connect()
        next<ConnectEvent>()
        val setTags: suspend () -> SetPlayerTagsResponse = {
            manager.apiCall(SetPlayerTagsResponse::class.java, SetPlayerTagsErrorResponse::class.java) {
                it.connector.write(SetPlayerTagsRequest())
            }
        }
        try {
            setTags()
            fail("tags were set before login")
        } catch (e: Exception) {
            assertTrue(e.message!!.startsWith("SetPlayerTagsErrorResponse"))
        }
        login("player2", casinoToken("player2", "Secret-2"))
        next<LoginResponse>()
        setTags()
        Unit
    }

    @Test
    fun anApiCallThatCanGetNoAnswerFailsInsteadOfWaiting() = runBlocking {
        manager.connect()
        next<ConnectEvent>()
        val tags: suspend (NCNetworkManager.() -> Unit) -> Unit = { request ->
            withTimeout(5_000) { manager.apiCall(UMSGW_GetPlayerTagsResponse::class.java, UMSGW_ErrorResponse::class.java, request) }
        }
        val getPlayerTags: NCNetworkManager.() -> Unit = { getServiceImplementation(IUmsAuthenticationService::class.java).getPlayerTags() }

        // offline, the request is not sent
        manager.setOffline(true)
        assertTrue(runCatching { tags(getPlayerTags) }.exceptionOrNull() is SocketException)
        // the connection ends while the call waits
        manager.setOffline(false)
        assertTrue(runCatching { tags { disconnect() } }.exceptionOrNull() is SocketException)
    }

    @Test
    fun aRefusedConnectionIsAnOgwConnectionFailure() {
        val port = ServerSocket(0).use { it.localPort }
        val refused = managerFor(port)
        refused.connect()
        val failure = next<OgwConnectionFailure>()
        assertTrue(failure.socketAddressStr.endsWith(":$port"))
    }

    private fun managerFor(port: Int): NCNetworkManager {
        val connector = NCJsonSocketConnector("V1", InetAddress.getLoopbackAddress(), port)
        return object : NCNetworkManager(RuntimeEnvironment.getApplication(), connector, "127.0.0.1") {}
            .also { subscribe(it) }
    }

    private fun subscribe(manager: NCNetworkManager) {
        listOf(
            ConnectEvent::class.java, DisconnectEvent::class.java, NCEventDispatcherThread.ReconnectEvent::class.java,
            OgwConnectionFailure::class.java, ServerPingMessage::class.java,
            LoginResponse::class.java, LoginErrorResponse::class.java
        ).forEach { manager.registerEventHandler(IEventHandler { event -> events.put(event) }, it as Class<Any>) }
    }

    /** The next event of type T, skipping others (such as pings). */
    private inline fun <reified T> next(): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            val event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                ?: throw AssertionError("no ${T::class.java.simpleName} came")
            if (event is T) return event
        }
    }

    private fun login(userName: String, token: String) {
        manager.getServiceImplementation(IAuthenticationService::class.java).loginWithToken(
            userName, token, "casino", GameMode.REAL_MONEY,
            "1", "en", "device", "android", "native", true, "mobile", "phone", "Android", false, "", null
        )
    }

    private fun casinoToken(userName: String, password: String): String {
        val (_, session) = pas("/pas/login", mapOf("username" to userName, "password" to password))
        val (_, tokens) = pas("/pas/authTokens", mapOf("sessionToken" to session.get("sessionToken").asString))
        return tokens.get("casinoAuthToken").asString
    }

    private fun pas(path: String, body: Map<String, Any?>): Pair<Int, JsonObject> {
        val connection = URL("http://127.0.0.1:${server.httpPort}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream).reader().readText()
        return status to Gson().fromJson(text, JsonObject::class.java)
    }

    private companion object {
        const val CLEARED = "handlers cleared"
    }
}
