// Stand-in for the game platform's servers (the OGW JSON socket and the PAS HTTP login/token calls), on loopback.
package com.bralevo.stubs.platform

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.Writer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Serves the accounts of a data file (stubs/servers/data/accounts.json) on 127.0.0.1; port 0 takes
 * a free port, read back from socketPort / httpPort.
 *
 * Socket, one JSON object a line, {"type": name, "data": payload} (NCJsonSocketConnector's framing):
 * - ServerPingMessage every pingIntervalMillis; IKeepAliveService.pong is taken.
 * - BootstrapRequest carrying a MultiDomainRequest → MultiDomainResponse {data: {superDomains}}.
 * - IAuthenticationService.loginWithToken [userName, casinoAuthToken, …] → LoginResponse
 *   {token: {currency, loginTime, playerJurisdictions}}, or LoginErrorResponse {errorCode, message}:
 *   20001 "ERR_ALREADY_LOGIN" when this connection is logged in, 20002 "Your session is invalid."
 *   for a token that PAS didn't issue to that user. A login elsewhere sends LogoutNotification to
 *   the older connection. IAuthenticationService.logout ends the login; statCollect is taken.
 * - UMS on the same connection, after that login: IAuthenticationService.loginWithTempToken
 *   [userName, umsAuthToken] → UmsLoginByTokenResponse {userId, userName, serverTime, serverTimeZone, lastLogin}
 *   (lastLogin: the player's previous login, "yyyy-MM-dd HH:mm:ss" in UTC; the data file's, then this one's)
 *   (else UMSGW_UMSLoginErrorResponse), followed by all the player's balances as an UMSGW_GetDynamicBalancesResponse;
 *   getPlayerInfo → GetPlayerInfoResponse {data: {currency}};
 *   getPlayerTags → UMSGW_GetPlayerTagsResponse {tags}; getNonIdTempToken →
 *   UMSGW_GetNonIdTempTokenResponse {token}; refusals GetPlayerInfoErrorResponse / UMSGW_ErrorResponse.
 *   IAuthenticationService.logout is answered by UMSGW_LogoutResponse.
 * - IAuthenticationService.getDynamicBalances [types] → UMSGW_GetDynamicBalancesResponse
 *   {balances: [{balanceType, amount, currency}]} (amounts in cents from the data file).
 * - IWalletService.getPlayerLifetimeStatistics [_, _, types, _, _] →
 *   UMSGW_GetPlayerLifetimeStatisticsResponse {statistics: {type: value}}.
 * - SetPlayerTagsRequest {tags} → SetPlayerTagsResponse (tags are taken, not kept).
 *   The last three need a login; otherwise …ErrorResponse / nothing for balances.
 * - Back office: sendDialog, sendToaster and sendBonus push pop-ups, toasters and window-session bonuses
 *   (IGameService.acceptBonus [dialogId, accepted] is kept in bonusAnswers); sendWaitingMessage the messages UMS holds;
 *   sendPhoneVerification asks the logged-in players for a code (UMSGW_PhoneVerificationNotification), which
 *   IAuthenticationService.verifyPhoneCode [code] takes (UMSGW_PhoneVerificationResponse, else UMSGW_ErrorResponse);
 *   sendPhoneVerificationCode is answered as a code sent again.
 * - IAuthenticationService.restoreUsername [dateOfBirth, email] → UMSGW_RestoreUsernameResponse when an account has
 *   both (the name goes to that email), else UMSGW_ErrorResponse; no login needed.
 * HTTP, POST with JSON bodies; a refusal is 401 {errorCode, message}:
 * - /pas/login {username, password} (or {username, umsAuthToken} with a temp token) → {sessionToken},
 *   with {termsAndConditions: {url, versionReference}} while the account has terms to accept, and with
 *   {passwordChange: true} at the first login with a password /pas/forgotPassword issued
 *   (a self-excluded account's login is refused with {selfExcluded: true})
 * - /pas/authTokens {sessionToken} → {casinoAuthToken, umsAuthToken}, refused while terms are to accept
 * - /pas/tempToken {sessionToken, type} → {token}
 * - /pas/virtualCard {sessionToken} → {virtualCard} (the account's, or null)
 * - /pas/logout {sessionToken} → {} (its tokens die with it); /external/logout → {}
 * - /pas/forgotPassword {username} → {password} (a new one); /pas/updatePassword {sessionToken,
 *   oldPassword, newPassword} → {}; /pas/acceptTerms {sessionToken} → {}
 * - /pas/validateLocation {sessionToken, longitude, latitude, error, transactionId, geopacket} →
 *   {velveTecData: {nextCheckIn}} for a location inside the data file's allowed area; a request
 *   with an error, without a location or outside the area gets {userErrors: {userErrors: [{message}]}}.
 */
class PlatformServer(dataFile: File, socketPort: Int = 0, httpPort: Int = 0) : Closeable {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val accounts = data.accounts.associateBy { it.userName }

    private val passwords = ConcurrentHashMap(accounts.mapValues { it.value.password })
    /** The players told at their next password login to choose their own instead of the one /pas/forgotPassword issued. */
    private val passwordsToChange = ConcurrentHashMap.newKeySet<String>()
    private val termsToAccept = ConcurrentHashMap(accounts.filterValues { it.termsVersion != null }.mapValues { it.value.termsVersion!! })
    private val sessions = ConcurrentHashMap<String, Account>()
    private val lastLogins = ConcurrentHashMap(accounts.filterValues { it.lastLogin != null }.mapValues { it.value.lastLogin!! })
    /** Each window-session bonus's answer, by its dialog id, as IGameService.acceptBonus gave it. */
    val bonusAnswers = ConcurrentHashMap<String, Boolean>()
    /** The phone verification code each account was sent, until it is given back. */
    private val phoneCodes = ConcurrentHashMap<String, String>()
    private val tokens = ConcurrentHashMap<String, Token>()
    private val connections = CopyOnWriteArrayList<Connection>()

    @Volatile
    private var closed = false

    private val loopback = InetAddress.getLoopbackAddress()
    private val serverSocket = ServerSocket(socketPort, 50, loopback)
    private val http = HttpServer.create(InetSocketAddress(loopback, httpPort), 0)
    private val pinger = Executors.newSingleThreadScheduledExecutor()

    val socketPort: Int get() = serverSocket.localPort
    val httpPort: Int get() = http.address.port

    init {
        thread(name = "PlatformServer-accept", isDaemon = true) {
            try {
                while (true) {
                    // a connection accepted while close() runs is closed here, not left open
                    val connection = Connection(serverSocket.accept()).also { connections += it }
                    if (closed) connection.close() else connection.start()
                }
            } catch (e: IOException) {
                // closed
            }
        }
        pinger.scheduleAtFixedRate({
            connections.forEach { it.send("ServerPingMessage", JsonObject()) }
        }, data.pingIntervalMillis, data.pingIntervalMillis, TimeUnit.MILLISECONDS)
        http.createContext("/") { exchange -> answer(exchange) }
        http.start()
    }

    override fun close() {
        closed = true
        pinger.shutdownNow()
        http.stop(0)
        serverSocket.close()
        connections.forEach { it.close() }
    }

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.reader().readText()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val (status, reply) = pas(exchange.requestURI.path, body)
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun pas(path: String, body: JsonObject): Pair<Int, Any> {
        if (path == "/pas/login") return login(body)
        if (path == "/external/logout") return OK to emptyMap<String, Any>()
        if (path == "/pas/forgotPassword") {
            val userName = body.string("username")?.takeIf { accounts.containsKey(it) }
                ?: return refusal(LOGIN_REFUSED, "Unknown player.")
            return OK to mapOf("password" to UUID.randomUUID().toString().take(8).also {
                passwords[userName] = it
                passwordsToChange += userName
            })
        }
        val sessionToken = body.string("sessionToken")
        val account = sessionToken?.let { sessions[it] } ?: return refusal(SESSION_INVALID, SESSION_INVALID_MESSAGE)
        return OK to when (path) {
            "/pas/authTokens" -> if (termsToAccept.containsKey(account.userName)) {
                return refusal(TERMS_NOT_ACCEPTED, "The terms and conditions are to be accepted.")
            } else mapOf(
                "casinoAuthToken" to issue(sessionToken, account, "casino"),
                "umsAuthToken" to issue(sessionToken, account, "ums")
            )
            "/pas/tempToken" -> mapOf("token" to issue(sessionToken, account, body.string("type") ?: "temp"))
            "/pas/logout" -> {
                sessions.remove(sessionToken)
                tokens.values.removeIf { it.sessionToken == sessionToken }
                emptyMap<String, Any>()
            }
            "/pas/validateLocation" -> validateLocation(body)
            "/pas/acceptTerms" -> emptyMap<String, Any>().also { termsToAccept.remove(account.userName) }
            "/pas/virtualCard" -> mapOf("virtualCard" to account.virtualCard)
            "/pas/updatePassword" -> {
                if (!passwords.replace(account.userName, body.string("oldPassword") ?: "", body.string("newPassword") ?: "")) {
                    return refusal(LOGIN_REFUSED, "Invalid username or password.")
                }
                emptyMap<String, Any>()
            }
            else -> return 404 to mapOf("message" to "No such call: $path")
        }
    }

    private fun login(body: JsonObject): Pair<Int, Any> {
        val account = accounts[body.string("username")]
        val tempToken = body.string("umsAuthToken")?.takeIf { it.isNotEmpty() }
        val accepted = account != null && if (tempToken != null) {
            tokens[tempToken]?.let { it.account == account && it.kind != "casino" } == true
        } else {
            passwords[account.userName] == body.string("password")
        }
        if (!accepted) return refusal(LOGIN_REFUSED, "Invalid username or password.")
        if (account!!.selfExcluded) return refusal(SELF_EXCLUDED, "You have excluded yourself from gambling.", "selfExcluded" to true)
        val sessionToken = UUID.randomUUID().toString()
        sessions[sessionToken] = account
        val terms = termsToAccept[account.userName]?.let { mapOf("url" to data.termsUrl, "versionReference" to it) }
        val passwordChange = tempToken == null && passwordsToChange.remove(account.userName)
        return OK to mapOf("sessionToken" to sessionToken, "termsAndConditions" to terms, "passwordChange" to passwordChange)
    }

    private fun issue(sessionToken: String, account: Account, kind: String): String =
        UUID.randomUUID().toString().also { tokens[it] = Token(sessionToken, account, kind) }

    private fun validateLocation(body: JsonObject): Any {
        val latitude = body.double("latitude")
        val longitude = body.double("longitude")
        val problem = when {
            body.double("error") != null -> "Your location could not be checked (error ${body.double("error")!!.toInt()})."
            latitude == null || longitude == null -> "No location was sent."
            !data.allowedArea.contains(latitude, longitude) -> "Your location is outside the permitted area."
            else -> return mapOf("velveTecData" to mapOf("nextCheckIn" to data.nextCheckInMillis))
        }
        return mapOf("userErrors" to mapOf("userErrors" to listOf(mapOf("message" to problem))))
    }

    private fun refusal(code: Int, message: String, vararg more: Pair<String, Any>) =
        401 to mapOf("errorCode" to code, "message" to message, *more)

    private inner class Connection(private val socket: Socket) {
        private val output: Writer = socket.getOutputStream().bufferedWriter()

        @Volatile
        var account: Account? = null
        private var sessionToken: String? = null

        fun start() = thread(name = "PlatformServer-connection", isDaemon = true) {
            try {
                socket.getInputStream().bufferedReader().forEachLine { line ->
                    val frame = JsonParser.parseString(line).asJsonObject
                    take(frame.get("type").asString, frame.get("data"))
                }
            } catch (e: IOException) {
                // the client went away
            } finally {
                close()
            }
        }

        fun close() {
            connections.remove(this)
            socket.close()
        }

        fun send(type: String, data: Any) {
            val frame = JsonObject().apply {
                addProperty("type", type)
                add("data", gson.toJsonTree(data))
            }
            try {
                synchronized(output) {
                    output.write(frame.toString())
                    output.write("\n")
                    output.flush()
                }
            } catch (e: IOException) {
                close()
            }
        }

        private fun take(type: String, data: JsonElement) {
            val args = data as? JsonArray
            val account = account
            when (type) {
                "IAuthenticationService.loginWithToken" -> loginWithToken(args!![0].asString, args[1].asString)
                "IAuthenticationService.logout" -> {
                    this.account = null
                    send("UMSGW_LogoutResponse", JsonObject())
                }
                "IAuthenticationService.loginWithTempToken" -> {
                    val token = tokens[args!![1].asString]
                    if (account == null || token?.kind != "ums" || token.account != account) {
                        send("UMSGW_UMSLoginErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                    } else {
                        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                            .format(Date())
                        send("UmsLoginByTokenResponse", mapOf(
                            "userId" to account.userName, "userName" to account.userName,
                            "serverTime" to System.currentTimeMillis(), "serverTimeZone" to "UTC",
                            "lastLogin" to lastLogins.put(account.userName, now)
                        ))
                        // the player's balances follow the login, as the platform tells them unasked
                        send("UMSGW_GetDynamicBalancesResponse", balances(account, account.balances.orEmpty().keys))
                    }
                }
                "IAuthenticationService.getPlayerInfo" -> if (account == null) {
                    send("GetPlayerInfoErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    send("GetPlayerInfoResponse", mapOf("data" to mapOf("currency" to account.currency)))
                }
                "IAuthenticationService.getPlayerTags" -> if (account == null) {
                    send("UMSGW_ErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    send("UMSGW_GetPlayerTagsResponse", mapOf("tags" to emptyList<Any>()))
                }
                "IAuthenticationService.getNonIdTempToken" -> if (account == null) {
                    send("UMSGW_ErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    send("UMSGW_GetNonIdTempTokenResponse", mapOf("token" to issue(sessionToken!!, account, "nonId")))
                }
                "IAuthenticationService.getDynamicBalances" -> if (account != null) {
                    send("UMSGW_GetDynamicBalancesResponse", balances(account, args!![0].asJsonArray.map { it.asString }))
                }
                "IWalletService.getPlayerLifetimeStatistics" -> if (account == null) {
                    send("UMSGW_GetPlayerLifetimeStatisticsErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    val types = args!![2].takeUnless { it.isJsonNull }?.asJsonArray?.map { it.asString }
                    val statistics = account.lifetimeStatistics.orEmpty().filterKeys { types == null || it in types }
                    send("UMSGW_GetPlayerLifetimeStatisticsResponse", mapOf("statistics" to statistics))
                }
                "BootstrapRequest" -> if (data.toString().contains("\"MultiDomainRequest\"")) {
                    send("MultiDomainResponse", mapOf("data" to mapOf("superDomains" to this@PlatformServer.data.superDomains.orEmpty())))
                }
                "IGameService.acceptBonus" -> bonusAnswers[args!![0].asString] = args[1].asBoolean
                "IAuthenticationService.sendPhoneVerificationCode" -> if (account == null || !phoneCodes.containsKey(account.userName)) {
                    send("UMSGW_ErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    send("UMSGW_PhoneVerificationResponse", JsonObject())
                }
                "IAuthenticationService.verifyPhoneCode" -> if (account == null || phoneCodes[account.userName] != args!![0].asString) {
                    send("UMSGW_ErrorResponse", failure(WRONG_CODE, "Wrong code"))
                } else {
                    phoneCodes.remove(account.userName)
                    send("UMSGW_PhoneVerificationResponse", JsonObject())
                }
                "IAuthenticationService.restoreUsername" ->
                    if (accounts.values.any { it.dateOfBirth == args!![0].asString && it.email == args[1].asString }) {
                        send("UMSGW_RestoreUsernameResponse", JsonObject())
                    } else {
                        send("UMSGW_ErrorResponse", failure(LOGIN_REFUSED, "No player has this date of birth and email."))
                    }
                "SetPlayerTagsRequest" -> if (account == null) {
                    send("SetPlayerTagsErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                } else {
                    send("SetPlayerTagsResponse", JsonObject())
                }
            }
        }

        private fun loginWithToken(userName: String, casinoAuthToken: String) {
            val token = tokens[casinoAuthToken]
            when {
                account != null -> send("LoginErrorResponse", failure(ALREADY_LOGGED_IN, "ERR_ALREADY_LOGIN"))
                token == null || token.kind != "casino" || token.account.userName != userName ||
                    !sessions.containsKey(token.sessionToken) ->
                    send("LoginErrorResponse", failure(SESSION_INVALID, SESSION_INVALID_MESSAGE))
                else -> {
                    connections.filter { it !== this && it.account == token.account }.forEach {
                        it.account = null
                        it.send("LogoutNotification", JsonObject())
                    }
                    account = token.account
                    sessionToken = token.sessionToken
                    val loginToken = mapOf(
                        "currency" to token.account.currency,
                        "loginTime" to System.currentTimeMillis().toString(),
                        "playerJurisdictions" to token.account.jurisdiction
                    )
                    send("LoginResponse", mapOf("token" to loginToken))
                }
            }
        }

        private fun failure(code: Int, message: String) = mapOf("errorCode" to code, "message" to message)

        /** The account's balances of [types], as UMSGW_GetDynamicBalancesResponse carries them. */
        private fun balances(account: Account, types: Collection<String>) = mapOf("balances" to types.map {
            mapOf("balanceType" to it, "amount" to account.balances.orEmpty()[it], "currency" to account.currency)
        })
    }

    /** Sends every connected player a message to show (its dialog's JSON), as the platform's back office does. */
    fun sendDialog(dialogInfoJson: String) {
        connections.forEach { it.send("PlayerDialogNotification", mapOf("data" to mapOf("dialogInfoJson" to dialogInfoJson))) }
    }

    /** Sends every connected player a toaster (its dialog's JSON), as the back office does. */
    fun sendToaster(dialogInfoJson: String) {
        connections.forEach { it.send("PlayerToasterNotification", mapOf("data" to mapOf("dialogInfoJson" to dialogInfoJson))) }
    }

    /** Offers every logged-in player a window-session bonus; [gamesCode] names the games it is for. */
    fun sendBonus(dialogId: String, message: String, isManualClose: Boolean, gamesCode: List<String> = emptyList()) {
        val bonus = mapOf("dialogId" to dialogId, "message" to message, "isManualClose" to isManualClose, "gamesCode" to gamesCode)
        connections.filter { it.account != null }.forEach { it.send("PlayerBonusNotification", mapOf("data" to bonus)) }
    }

    /** Gives every logged-in player a message UMS holds for them; "bonus" ones are to be accepted or declined. */
    fun sendWaitingMessage(actionId: String, message: String, actionType: String = "message") {
        val action = mapOf("actionId" to actionId, "actionType" to actionType, "message" to message)
        connections.filter { it.account != null }.forEach { it.send("UMSGW_NotifyActionNotification", mapOf("data" to action)) }
    }

    /**
     * Asks every logged-in player to confirm their phone with [code], as if texted to [cellPhone]
     * (null: the number may not be shown); another code may be asked for when [resendDelaySeconds] > 0.
     */
    fun sendPhoneVerification(cellPhone: String?, code: String, resendDelaySeconds: Int = 0) {
        val request = mapOf("cellPhone" to cellPhone, "resendEnabled" to (resendDelaySeconds > 0), "resendDelaySeconds" to resendDelaySeconds)
        connections.filter { it.account != null }.forEach {
            phoneCodes[it.account!!.userName] = code
            it.send("UMSGW_PhoneVerificationNotification", mapOf("data" to request))
        }
    }

    private class Token(val sessionToken: String, val account: Account, val kind: String)

    private class Data(
        val pingIntervalMillis: Long,
        val nextCheckInMillis: Long,
        val allowedArea: Area,
        val superDomains: List<String>?,
        val termsUrl: String?,
        val accounts: List<Account>
    )

    private class Area(val minLatitude: Double, val maxLatitude: Double, val minLongitude: Double, val maxLongitude: Double) {
        fun contains(latitude: Double, longitude: Double) =
            latitude in minLatitude..maxLatitude && longitude in minLongitude..maxLongitude
    }

    private class Account(
        val userName: String,
        val password: String,
        val currency: String,
        val jurisdiction: String?,
        val balances: Map<String, Long>?,
        val lifetimeStatistics: Map<String, Long>?,
        val virtualCard: String? = null,
        val termsVersion: String? = null,
        val email: String? = null,
        val dateOfBirth: String? = null,
        val lastLogin: String? = null,
        val selfExcluded: Boolean = false
    )

    companion object {
        const val ALREADY_LOGGED_IN = 20001
        const val SESSION_INVALID = 20002
        const val LOGIN_REFUSED = 20003
        const val TERMS_NOT_ACCEPTED = 20004
        const val WRONG_CODE = 20005
        const val SELF_EXCLUDED = 20006
        const val SESSION_INVALID_MESSAGE = "Your session is invalid."
        private const val OK = 200

        /** The shipped data file, looked for from the working directory up. */
        fun defaultDataFile(): File =
            generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/servers/data/accounts.json") }
                .first { it.exists() }
    }
}

private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.double(name: String): Double? = get(name)?.takeUnless { it.isJsonNull }?.asDouble
