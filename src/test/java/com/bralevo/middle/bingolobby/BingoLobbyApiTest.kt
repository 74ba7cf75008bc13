package com.bralevo.middle.bingolobby

import com.bralevo.middle.userservice.UserService
import com.bralevo.stubs.bingo.BingoServer
import com.bralevo.unified.commons.model.UserState
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class BingoLobbyApiTest {
    private val server = BingoServer(BingoServer.defaultDataFile())
    private val xmlApi = api(SimpleXmlConverterFactory.create())

    @After
    fun tearDown() = server.close()

    @Test
    fun lobbyRoomsAreParsedOnceThePlatformIsSet() = runBlocking {
        val platform = xmlApi.setPlatform(null, xml(SET_PLATFORM), "unsec")
        assertTrue(platform.body()?.setPlatform?.success == true)
        val cookie = platform.headers().values("Set-Cookie").joinToString("")

        val lobby = xmlApi.getBingoGamesInfo(cookie = cookie, securityState = "unsec", request = xml(UPDATE_LOBBY))

        assertNull(lobby.error)
        assertTrue(lobby.timestamp!!.toLong() > 0)
        val rooms = lobby.updateLobbyModel!!.rooms!!
        assertEquals(listOf("SpeedyNinety", "SeventyFiveClub", "PennyThirty"), rooms.map { it.gameName })
        with(rooms[1]) {
            assertEquals("75", gameType)
            assertEquals("0.25", ticketPrice)
            assertEquals(12, players)
            assertTrue(startsIn in 1..300)
        }
    }

    @Test
    fun refusalsArriveAsErrorsAndALoggedOnSessionReadsSecuredRooms() = runBlocking {
        val noSession = xmlApi.getBingoGamesInfo(cookie = null, securityState = "unsec", request = xml(UPDATE_LOBBY))
        assertEquals("NO_SESSION", noSession.error?.code)
        assertTrue(noSession.updateLobbyModel!!.rooms.isNullOrEmpty())

        val login = api(GsonConverterFactory.create())
            .login(null, """{"token":"player1:pas-token"}""".toRequestBody("application/json".toMediaType()))
        assertTrue(login.body()?.loggedOn == true)
        val cookie = login.headers().values("Set-Cookie").joinToString("")

        assertEquals("NO_PLATFORM", xmlApi.getBingoGameDetailInfo(cookie, "sec", xml(roomInformation("PennyThirty"))).error?.code)
        xmlApi.setPlatform(cookie, xml(SET_PLATFORM), "sec")
        val details = xmlApi.getBingoGameDetailInfo(cookie = cookie, securityState = "sec", requestBody = xml(roomInformation("PennyThirty")))
        assertNull(details.error)
        assertEquals("Penny 30", details.room?.displayName)
        assertEquals("NO_SUCH_ROOM", xmlApi.getBingoGameDetailInfo(cookie, "sec", xml(roomInformation("Nope"))).error?.code)
    }

    @Test
    fun theLobbyClientSendsBackEachCookieItWasGivenWithoutItsAttributes() = runBlocking {
        val cookies = mutableListOf<String?>()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                cookies += exchange.requestHeaders.getFirst("Cookie")
                exchange.responseHeaders.add("Set-Cookie", "LBROUTE=node2; Path=/")
                exchange.responseHeaders.add("Set-Cookie", "BINGOSESSION=42; Path=/; HttpOnly")
                val reply = """<Response timestamp="1"><SetPlatform success="true"/><UpdateLobby lobbyName="MobileBingoHTML5"/></Response>"""
                    .toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            start()
        }
        try {
            val loggedOut = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserService::class.java)) { _, method, _ ->
                if (method.name == "getUserState") UserState() else null
            } as UserService
            BingoLobbyClient(OkHttpClient(), "http://127.0.0.1:${http.address.port}/", loggedOut).getBingoGamesInfo().first()

            assertEquals(listOf(null, "LBROUTE=node2; BINGOSESSION=42"), cookies)
        } finally {
            http.stop(0)
        }
    }

    private fun api(converter: Converter.Factory): BingoLobbyApi = Retrofit.Builder()
        .baseUrl("http://127.0.0.1:${server.port}/")
        .addConverterFactory(converter)
        .build()
        .create(BingoLobbyApi::class.java)

    private fun xml(body: String) = body.toRequestBody("text/xml".toMediaType())

    private fun roomInformation(gameName: String) =
        "<Request><LobbyRoomInformation lobbyName=\"DesktopBingo\" gameName=\"$gameName\"/></Request>"

    private companion object {
        const val SET_PLATFORM = "<Request><SetPlatform type=\"MOBILE\"/></Request>"
        const val UPDATE_LOBBY = "<Request><UpdateLobby lobbyName=\"MobileBingoHTML5\"/></Request>"
    }
}
