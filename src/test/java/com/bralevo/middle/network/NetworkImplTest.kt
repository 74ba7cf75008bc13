package com.bralevo.middle.network

import android.os.Looper
import androidx.fragment.app.FragmentManager
import com.bralevo.casino.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.ums.updatePlayerLifetimeStatistics
import com.bralevo.middle.userservice.BalanceManager
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.system.common.types.api.game.GameMode
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse
import com.bralevo.unified.commons.ReconnectionManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService as UmsAuthenticationService

@RunWith(RobolectricTestRunner::class)
class NetworkImplTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server = PlatformServer(PlatformServer.defaultDataFile())
    private val repository = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    }).apply {
        setConfigs(Gson().fromJson(CONFIGS, Configs::class.java))
    }
    private val analytics = MultiDomainImplTest.NoAnalytics
    private val network = NetworkImpl(repository, null, context, analytics)

    @After
    fun tearDown() {
        network.dispose()
        server.close()
    }

    @Test
    fun loginWithTheRightPasswordGivesTheAccountsBalanceAndStatistics() = runBlocking {
        network.connect(context, server.socketPort.toString(), "127.0.0.1", false)
        val credentials = repository.userInfo.loginCredentials.apply { loginName = "player1" }
        val tokens = pas("/pas/authTokens", "sessionToken" to pas("/pas/login", "username" to "player1", "password" to "Secret-1").second["sessionToken"].asString).second
        credentials.umsAuthToken = tokens["umsAuthToken"].asString

        val login = network.networkManager.apiCall(LoginResponse::class.java, LoginErrorResponse::class.java) {
            casinoLogin(it.getServiceImplementation(IAuthenticationService::class.java), tokens["casinoAuthToken"].asString)
        }
        assertEquals("USD", login.token.currency)
        val ums = UmsService(network, repository, SettingsImpl(context, repository))
        ums.loginWithTempToken(credentials)
        assertEquals("player1", repository.userInfo.userId)
        ums.updatePlayerLifetimeStatistics()
        assertEquals(mapOf("TOTAL_DEPOSITS" to 500000L), ums.lifetimeStatistics)

        val balances = BalanceManager(repository, analytics).apply { subscribe(network.networkManager) }
        network.networkManager.getServiceImplementation(UmsAuthenticationService::class.java).getDynamicBalances(listOf("REAL"))
        assertEquals(250000L, balances.totalBalanceSharedFlow.first())
        assertEquals(mapOf("casino" to "$2,500.00"), balances.buttonBalances)
    }

    @Test
    fun pingsKeepTheConnectionAndTheirEndAsksForAReconnect() {
        val reconnects = AtomicInteger()
        network.reconnectionManager = object : ReconnectionManager {
            override fun forceReconnect() {
                reconnects.incrementAndGet()
                runBlocking { network.forceReconnect() }
            }
            override fun onResume(fragmentManager: FragmentManager, reconnectionListener: ReconnectionManager.ReconnectionListener) {}
            override fun onPause() {}
            override fun onReconnectionDialogButtonClicked(action: ReconnectionManager.DialogAction) {}
            override fun observeConnection() = throw UnsupportedOperationException()
            override fun showLoaderDialog(isCancelable: Boolean) {}
            override fun hideLoaderDialog() {}
        }
        // a port below the ephemeral range: a reconnect attempt while nothing listens can't take it itself
        val port = 18183
        server.close()
        server = PlatformServer(PlatformServer.defaultDataFile(), socketPort = port)
        runBlocking { network.connect(context, port.toString(), "127.0.0.1", false) }

        // pings every 3 s: no ping timeout fires while they come
        waitUntil(NetworkImpl.PING_TIMEOUT + 6_000) { false }
        assertEquals(0, reconnects.get())

        // the server goes away and comes back: the timeout after the last ping reconnects
        server.close()
        waitUntil(5_000) { !network.isConnected }
        server = PlatformServer(PlatformServer.defaultDataFile(), socketPort = port)
        waitUntil(NetworkImpl.PING_TIMEOUT + 5_000) { reconnects.get() > 0 && network.isConnected }
        assertEquals(1, reconnects.get())
        assertTrue(network.isConnected)
    }

    private fun waitUntil(millis: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun casinoLogin(service: IAuthenticationService, token: String) = service.loginWithToken(
        "player1", token, "casino", GameMode.REAL_MONEY,
        "1", "en", "device", "android", "native", true, "mobile", "phone", "Android", false, "", null
    )

    private fun pas(path: String, vararg body: Pair<String, String>): Pair<Int, JsonObject> {
        val connection = URL("http://127.0.0.1:${server.httpPort}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(Gson().toJson(body.toMap()).toByteArray()) }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream).reader().readText()
        return status to Gson().fromJson(text, JsonObject::class.java)
    }

    private companion object {
        const val CONFIGS = """{
            "licensee_settings": {"balance_default_type": "REAL", "balance_scopes": {"casino": "REAL"},
                "subscriptions": {"statistics": {"statistic_types": ["TOTAL_DEPOSITS"]}}},
            "currency_config": {"currencies": {"USD": {"sign": "$"}}}
        }"""
    }
}
