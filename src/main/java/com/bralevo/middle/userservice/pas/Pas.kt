package com.bralevo.middle.userservice.pas

import android.webkit.CookieManager
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.network.NetworkConfiguration
import com.bralevo.middle.userservice.CredentialPolicy
import com.bralevo.middle.userservice.external.GamStopSelfExcludedException
import com.bralevo.middle.userservice.login.ChangePasswordException
import com.bralevo.middle.userservice.login.TermsAndConditionsException
import com.bralevo.middle.userservice.login.UserAuthService
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.unified.commons.model.LoginCredentials
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/**
 * The platform's authentication server (PAS) over HTTP: POSTs of JSON bodies to the address the
 * URLs configuration maps to "pas". A refusal (a non-2xx answer) throws its message, as a
 * GamStopSelfExcludedException when it names the player self-excluded. A login whose answer
 * names terms to accept keeps its session and throws TermsAndConditionsException; one that asks for a new
 * password throws ChangePasswordException.
 */
class Pas(
    private val cookies: Cookies,
    private val networkConfiguration: NetworkConfiguration,
    private val multiDomain: MultiDomain,
    private val repository: Repository,
    private val credentialPolicy: CredentialPolicy,
    private val analytics: Analytics,
    private val okHttpClient: OkHttpClient = OkHttpClient()
) : UserAuthService {
    private val gson = Gson()

    @Volatile
    private var sessionToken: String? = null

    @Volatile
    private var loginWithCookies = false

    @Volatile
    private var flowId: String? = null

    private val pasUrl: String
        get() = multiDomain.processUrl(repository.urlsMapping[PAS_URL_ID] ?: throw IllegalStateException("No PAS address"))

    override suspend fun login(
        loginName: String,
        password: String,
        umsAuthToken: String,
        externalToken: String,
        blackBox: String?
    ) {
        flowId = UUID.randomUUID().toString()
        loginWithCookies = false
        val (name, value) = credentialPolicy.credential(password, umsAuthToken, externalToken)
        val answer = post(
            "/pas/login",
            mapOf(
                "username" to loginName, name to value, "blackBox" to blackBox,
                "deviceId" to networkConfiguration.deviceId, "clientType" to networkConfiguration.clientType
            )
        )
        sessionToken = answer.get("sessionToken").asString
        CookieManager.getInstance().setCookie(pasUrl, "$SESSION_COOKIE=$sessionToken")
        cookies.sync()
        answer.get("termsAndConditions")?.takeIf { it.isJsonObject }?.asJsonObject?.let { terms ->
            throw TermsAndConditionsException(terms.get("url").asString, terms.get("versionReference")?.asString)
        }
        if (answer.get("passwordChange")?.asBoolean == true) throw ChangePasswordException("The platform asks for a new password.")
    }

    override suspend fun getAuthTokens(credentials: LoginCredentials) {
        val answer = post("/pas/authTokens", session())
        credentials.casinoAuthToken = answer.get("casinoAuthToken").asString
        credentials.umsAuthToken = answer.get("umsAuthToken").asString
    }

    override suspend fun getToken(): String = tempToken("pop")

    override suspend fun getLiveToken(): String = tempToken("live")

    override suspend fun getSessionTokenLive2(): String = tempToken("live2")

    override suspend fun getWebChatTempToken(): String = tempToken("webchat")

    override suspend fun getVirtualCard(): String? =
        post("/pas/virtualCard", session()).get("virtualCard")?.takeUnless { it.isJsonNull }?.asString

    override suspend fun getCashierTempToken(): String = tempToken("cashier")

    override suspend fun getHtmlTempToken(): String = tempToken("html")

    override suspend fun getSessionTokenCasinoAuth(): String = tempToken("casinoAuth")

    override suspend fun forgotPassword(userName: String, dateOfBirth: String, email: String): String =
        post("/pas/forgotPassword", mapOf("username" to userName, "dateOfBirth" to dateOfBirth, "email" to email))
            .get("password").asString

    override suspend fun updatePassword(oldPassword: String, newPassword: String) {
        post("/pas/updatePassword", session() + mapOf("oldPassword" to oldPassword, "newPassword" to newPassword))
    }

    override suspend fun acceptTermsAndConditions() {
        post("/pas/acceptTerms", session())
    }

    override fun setLoginWithCookies(loginWithCookies: Boolean) {
        this.loginWithCookies = loginWithCookies
    }

    override suspend fun logout() {
        val session = session()
        sessionToken = null
        if (session["sessionToken"] != null) post("/pas/logout", session)
    }

    override fun getFlowId(): String? = flowId

    override suspend fun sendValidateLocation(
        longitude: Double?,
        latitude: Double?,
        error: Int?,
        transactionId: String?,
        geopacket: String?
    ): VelvetecResponseMessage = gson.fromJson(
        post(
            "/pas/validateLocation",
            session() + mapOf(
                "longitude" to longitude, "latitude" to latitude, "error" to error,
                "transactionId" to transactionId, "geopacket" to geopacket
            )
        ),
        VelvetecResponseMessage::class.java
    )

    private suspend fun tempToken(type: String): String =
        post("/pas/tempToken", session() + mapOf("type" to type)).get("token").asString

    /** The session of the last login, or in cookie mode the one the cookies hold. */
    private fun session(): Map<String, Any?> {
        val cookie = if (loginWithCookies) {
            CookieManager.getInstance().getCookie(pasUrl)?.split(";")
                ?.map { it.trim().split("=", limit = 2) }
                ?.firstOrNull { it.size == 2 && it[0] == SESSION_COOKIE }?.get(1)
        } else null
        return mapOf("sessionToken" to (cookie ?: sessionToken))
    }

    private suspend fun post(path: String, body: Map<String, Any?>): JsonObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(pasUrl.trimEnd('/') + path)
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            val answer = gson.fromJson(response.body?.string(), JsonObject::class.java) ?: JsonObject()
            if (!response.isSuccessful) {
                val message = answer.get("message")?.asString ?: "PAS answered ${response.code}"
                if (answer.get("selfExcluded")?.asBoolean == true) throw GamStopSelfExcludedException(message)
                throw Exception(message)
            }
            answer
        }
    }

    private companion object {
        const val PAS_URL_ID = "pas"
        const val SESSION_COOKIE = "sessionToken"
        val JSON = "application/json".toMediaType()
    }
}
