package com.bralevo.middle.features.velvetec

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.location.LocationHelper
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.userservice.pas.messages.VelvetecResponseMessage
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The geolocation check as the middle layer joins it: VelveTecHelper with the device's location
 * (a shadow LocationManager) judged by the platform stand-in's /pas/validateLocation.
 */
@RunWith(RobolectricTestRunner::class)
class VelveTecHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = PlatformServer(PlatformServer.defaultDataFile())
    private val sessionToken = post("/pas/login", mapOf("username" to "player1", "password" to "Secret-1"))
        .get("sessionToken").asString
    private val validations = mutableListOf<JsonObject>()
    private val userStateFlow = MutableStateFlow(UserState())
    private val repository = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    })
    private val locationManager = context.getSystemService(LocationManager::class.java)

    // PAS as UserServiceImpl reaches it: sendValidateLocation is POSTed with the session token.
    private val userService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserService::class.java)) { _, method, args ->
        when (method.name) {
            "getUserState" -> userStateFlow.value
            "getUserStateFlow" -> userStateFlow
            "getIpChangedFlow", "getAclRulesFailed" -> MutableSharedFlow<Any>()
            "sendValidateLocation" -> {
                val names = listOf("longitude", "latitude", "error", "transactionId", "geopacket")
                val body = names.zip(args.toList()).toMap() + ("sessionToken" to sessionToken)
                Gson().fromJson(post("/pas/validateLocation", body).also { validations += it }, VelvetecResponseMessage::class.java)
            }
            else -> null
        }
    } as UserService

    private val lobby = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Lobby::class.java)) { _, method, _ ->
        if (method.name == "getCommonDialogs") {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommonDialogs::class.java)) { _, _, _ -> null }
        } else {
            null
        }
    } as Lobby

    private val network = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Network::class.java)) { _, _, _ -> null } as Network

    // Built before the configuration is loaded, as MiddleLayer builds it.
    private val helper = VelveTecHelper(userService, repository, lobby, LocationHelper(context, network), context)

    @After
    fun tearDown() = server.close()

    @Test
    fun `a check inside the allowed area passes and schedules the next one`() {
        logIn()
        deviceAt(40.0, -74.5)

        assertEquals(null, runCheck())
        assertEquals(VelveTecHelper.VelveTecCheckState.Complete, helper.velveTecCheckState.value)
        val nextCheckIn = helper.nextGeolocationCheckTime - System.currentTimeMillis()
        assertTrue("next check in $nextCheckIn ms", nextCheckIn in 290_000..300_000)
    }

    @Test
    fun `outside the area, with location off or on timeout the check fails`() {
        logIn(timeoutSeconds = 2)

        deviceAt(0.0, 0.0)
        val refused = runCheck()
        assertTrue(refused is VelveTecException)
        assertEquals("Your location is outside the permitted area.\n", refused!!.message)
        assertTrue(helper.velveTecCheckState.value is VelveTecHelper.VelveTecCheckState.Error)

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertTrue(runCheck() != null)
        assertEquals(1, validations.size)

        // A provider on that gives no fix: the configured timeout ends the check.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val timedOut = runCheck { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
        assertTrue(timedOut != null)
        assertEquals(1, validations.size)
        assertTrue(helper.velveTecCheckState.value is VelveTecHelper.VelveTecCheckState.Error)
    }

    private fun logIn(timeoutSeconds: Int = 30) {
        repository.setConfigs(
            Gson().fromJson(
                """{"regulation_type": "US", "regulations": {"US": {"velvetec":
                {"enabled": true, "check_on_login": true, "timeout_interval": $timeoutSeconds}}}}""",
                Configs::class.java
            )
        )
        userStateFlow.value = UserState(isLoggedIn = true, userId = "1")
        awaitMain { helper.isEnabled() }
    }

    private fun deviceAt(latitude: Double, longitude: Double) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }

    /** Runs helper.check() on the main thread as the app does; returns what it threw, or null. */
    private fun runCheck(whileWaiting: () -> Unit = {}): Throwable? {
        var result: Result<Unit>? = null
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { helper.check() } }
        shadowOf(Looper.getMainLooper()).idle()
        whileWaiting()
        awaitMain { result != null }
        return result!!.exceptionOrNull()
    }

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun post(path: String, body: Map<String, Any?>): JsonObject {
        val connection = URL("http://127.0.0.1:${server.httpPort}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }
}
