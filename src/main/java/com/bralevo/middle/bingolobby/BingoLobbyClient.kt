/*
 * Talks to a bingo lobby server through two Retrofit clients on one base URL: an XML one for lobby
 * calls and a JSON one for login. It keeps a session cookie, a logged-on flag and the time of the
 * last successful sync. Each lobby request first aligns the flag with the user service's state. It
 * then resends the platform request if the sync is older than five minutes, and finally sends the
 * actual request with the cookie and a "sec" or "unsec" state. A change of the flag clears the
 * sync time, so the platform call runs again under the new state.
 */
package com.bralevo.middle.bingolobby

import com.bralevo.middle.userservice.UserService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

class BingoLobbyClient(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    val userService: UserService
) {
    private var cookie: String? = null
    private var loggedOn = false
    /**
     * Zero means never synced; any value more than EXPIRE_TIME in the past also counts as expired.
     */
    private var sessionSynchronizedTime: Long = 0

    private val retrofit = createRetrofitInstance(SimpleXmlConverterFactory.create(), baseUrl, okHttpClient)
    private val retrofitToLogin = createRetrofitInstance(GsonConverterFactory.create(), baseUrl, okHttpClient)

    private fun createRetrofitInstance(converter: Converter.Factory, baseUrl: String, okHttpClient: OkHttpClient): BingoLobbyApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient.newBuilder().apply {
                // Each Retrofit instance gets its own builder copy of the passed client with this
                // interceptor added; at level NONE it logs nothing.
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                })
            }.build())
            .addConverterFactory(converter)
            .build()
            .create(BingoLobbyApi::class.java)


    suspend fun onLoginState() {
        val token = userService.getToken()
        if (token.isNullOrEmpty()) {
            changeLoginState(false)
            return
        }
        // The token sent is the user name and token joined by a colon, e.g. "user:tok".
        login("${userService.userState.userName}:$token")
    }

    private fun changeLoginState(newState: Boolean) {
        // Only a real change clears the sync time, so the next lobby request sends the platform
        // call again for the new security state.
        if (newState != loggedOn) {
            resetSessionSynchronizedTime()
        }
        loggedOn = newState
    }

    suspend fun validateLoginState() {
        // A stale session forces the flag to false, so a user the service still sees as logged in
        // is logged on again below.
        if (!isSessionStateValid()) {
            loggedOn = false
        }

        // When both sides already agree there is nothing to redo.
        if (userService.userState.isLoggedIn == loggedOn) {
            return
        }
        if (userService.userState.isLoggedIn) {
            onLoginState()
        } else {
            changeLoginState(false)
        }
    }

    private fun getSecurityState(): String {
        return if (loggedOn) {
            SEC
        } else {
            UNSEC
        }
    }

    /**
     * For example, after a sync at 1,000,000 ms the session is still valid at 1,299,999 (299,999 <
     * 300,000) and expired at 1,300,000.
     */
    private fun isSessionStateValid(): Boolean =
        System.currentTimeMillis() - sessionSynchronizedTime < EXPIRE_TIME

    private fun setSessionSynchronizedTime() {
        sessionSynchronizedTime = System.currentTimeMillis()
    }

    private fun resetSessionSynchronizedTime() {
        sessionSynchronizedTime = NO_TIME
    }

    private suspend fun setPlatformIfNeeded() {
        if (isSessionStateValid()) {
            return
        }

        val response = retrofit.setPlatform(
            cookie,
            RequestBody.create(XML_FORMAT.toMediaType(), SET_PLATFORM_BODY),
            getSecurityState()
        )
        // When logged on, the cookie from login is kept; otherwise the platform response supplies
        // the unsecured session cookie.
        with(response.headers()) {
            if (!loggedOn) {
                setCookie(this)
            }
        }

        // The cookie is taken from the headers before this check, so even a rejected response can
        // replace it.
        if (!response.isSuccessful || response.body()?.setPlatform?.success != true) {
            throw Exception()
        }
    }

    fun getBingoGamesInfo() = flow {
        // Poll the lobby state every 30 seconds
        while (true) {
            validateLoginState()
            // Order matters: login state is settled first so the platform call and the request
            // carry the matching security state.
            setPlatformIfNeeded()

            val response = retrofit.getBingoGamesInfo(
                cookie = cookie,
                securityState = getSecurityState(),
                request = RequestBody.create(XML_FORMAT.toMediaType(), GET_INFO_BODY)
            )

            // Only error-free responses refresh the sync time, but every response is emitted to
            // the collector.
            if (response.error == null) {
                setSessionSynchronizedTime()
            }

            emit(response)
            // The loop never ends by itself; it stops only when the collector cancels.
            delay(30000)
        }
    }

    fun getBingoGameDetailInfo(gameId: String): Flow<BingoDetailsResponse> = flow {
        validateLoginState()
        setPlatformIfNeeded()

        retrofit.getBingoGameDetailInfo(
            cookie = cookie,
            securityState = getSecurityState(),
            requestBody = RequestBody.create(
                XML_FORMAT.toMediaType(), String.format(
                    GET_DETAIL_INFO_BODY, gameId
                )
            )
        ).also {
            // Unlike the polling call, any returned detail response refreshes the sync time.
            setSessionSynchronizedTime()
            emit(it)
        }
    }

    private suspend fun login(token: String) {
        val response = retrofitToLogin.login(
            cookie, RequestBody.create(
                JSON_FORMAT.toMediaType(),
                String.format(LOGIN_BODY, token)
            )
        )
        // A missing body counts as logged out.
        val loggedInOnLogin = response.body()?.loggedOn == true
        // A failed login leaves the old cookie in place while the flag drops to false.
        if (loggedInOnLogin) {
            with(response.headers()) {
                setCookie(this)
            }
        }

        changeLoginState(loggedInOnLogin)
    }

    private fun setCookie(headers: Headers) {
        val cookieValues = headers.values(COOKIE_HEADER)
        // With no Set-Cookie headers the previous cookie stays; otherwise each header's name=value
        // (its attributes left out) is joined in header order, as a Cookie header lists them.
        if (cookieValues.isNotEmpty()) {
            cookie = ""
            cookieValues.forEach { value ->
                if (!cookie.isNullOrEmpty()) cookie += "; "
                // For example, headers "a=1; Path=/" and "b=2; HttpOnly" give the cookie "a=1;
                // b=2".
                cookie += value.substringBefore(';').trim()
            }
        }
    }

    companion object {
        private const val LOG = "BINGO_API"
        private const val GET_INFO_BODY =
            "<Request><UpdateLobby lobbyName=\"MobileBingoHTML5\"/></Request>"
        private const val LOGIN_BODY = "{\"token\":\"%s\"}"
        private const val SET_PLATFORM_BODY = "<Request><SetPlatform type=\"MOBILE\"/></Request>"
        private const val SEC = "sec"
        private const val UNSEC = "unsec"
        private const val JSON_FORMAT = "application/json; charset=utf-8"
        private const val XML_FORMAT = "text/xml"
        private const val EXPIRE_TIME: Long = 5 * 60 * 1000 // 5 min
        private const val NO_TIME: Long = 0
        private const val COOKIE_HEADER = "Set-Cookie"
        private const val GET_DETAIL_INFO_BODY =
            "<Request><LobbyRoomInformation lobbyName=\"DesktopBingo\" gameName=\"%s\"/></Request>"
    }
}
