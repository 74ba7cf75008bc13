package com.velvetec.client

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VelveTecClientTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val packets = mutableListOf<String?>()
    private val errors = mutableListOf<Error>()
    private lateinit var client: VelveTecClient

    @Before
    fun setUp() {
        // The client is a process-wide singleton; each test gets a fresh one on its own application.
        VelveTecClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        client = VelveTecClient.getInstance(context).apply {
            eventListener = object : VelveTecClientListener {
                override fun onGeolocationAvailable(geopacket: String?) { packets += geopacket }
                override fun onGeolocationFailed(error: Error, geopacket: String?) { errors += error }
            }
            userId = "player-7"
            license = "licence-from-server"
            geolocationReason = "regulationRequiredCheck"
            customFields["transactionId"] = "tx-42"
        }
    }

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 12f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun deviceFixGoesOutAsGeopacket() {
        client.requestGeolocation()
        shadowOf(locationManager).simulateLocation(fix(40.7357, -74.1724))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<Error>(), errors)
        val packet = JSONObject(packets.single()!!)
        assertEquals(40.7357, packet.getJSONObject("location").getDouble("latitude"), 1e-9)
        assertEquals(-74.1724, packet.getJSONObject("location").getDouble("longitude"), 1e-9)
        assertEquals("player-7", packet.getString("userId"))
        assertEquals("licence-from-server", packet.getString("license"))
        assertEquals("regulationRequiredCheck", packet.getString("geolocationReason"))
        assertEquals("tx-42", packet.getJSONObject("customFields").getString("transactionId"))
    }

    @Test
    fun recentLastKnownFixIsUsedAtOnceAndStaleOneIsNot() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1.0, 2.0))
        client.requestGeolocation()
        assertEquals(1.0, JSONObject(packets.single()!!).getJSONObject("location").getDouble("latitude"), 1e-9)

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES)
        client.requestGeolocation()
        assertEquals("a fix older than two minutes waits for a current one", 1, packets.size)
    }

    @Test
    fun locationOffIsReportedToDeviceConfigListenerAndNoPacketGoesOut() {
        var heard: Set<IVelveTecClient.LocationServiceType>? = null
        client.deviceConfigEventListener = object : VelveTecClientDeviceConfigListener {
            override fun onLocationServicesDisabled(serviceTypes: MutableSet<IVelveTecClient.LocationServiceType>?): Boolean {
                heard = serviceTypes
                return true
            }
        }
        shadowOf(locationManager).setLocationEnabled(false)

        client.requestGeolocation()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(setOf(IVelveTecClient.LocationServiceType.GPS, IVelveTecClient.LocationServiceType.NETWORK), heard)
        assertEquals(emptyList<String?>(), packets)
        assertEquals("a handled report is not also a failure", emptyList<Error>(), errors)
    }

    @Test
    fun secondRequestIsRefusedWhileOneRunsAndAcceptedAfterItTimesOut() {
        client.requestGeolocation()
        try {
            client.requestGeolocation()
            fail("second request was accepted")
        } catch (expected: GeolocationInProgressException) {
            assertEquals("Geolocation in progress", expected.message)
        }

        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS)
        assertEquals(1, errors.size)
        client.requestGeolocation()
        assertTrue(packets.isEmpty())
    }

    @Test
    fun withoutLicenceTheRequestFailsAndTakesNoLocation() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1.0, 2.0))
        client.setLicense(null)

        client.requestGeolocation()

        assertEquals(emptyList<String?>(), packets)
        // 608 makes the app renew the licence and ask again; a missing one must end the check instead.
        assertTrue(errors.single().code != 608)
    }
}
