package com.bralevo.middle

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.bralevo.stubs.config.ConfigServer
import com.bralevo.stubs.platform.PlatformServer
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiddleLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    // env.json puts the games at 127.0.0.1:18180
    private val config = ConfigServer(ConfigServer.defaultFolder(), 18180)

    // env.json names the front end at 127.0.0.1:18181
    private val platform = PlatformServer(PlatformServer.defaultDataFile(), socketPort = 18181)

    /** The screens' side, which these tests don't show: interfaces answer with the same, the rest with nothing. */
    private fun <T> screens(type: Class<T>): T = type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, method, _ ->
        when {
            method.returnType.isInterface -> screens(method.returnType)
            method.returnType == java.lang.Boolean.TYPE -> false
            else -> null
        }
    })

    private val lobby = screens(Lobby::class.java)

    @After
    fun tearDown() {
        config.close()
        platform.close()
    }

    @Test
    fun initialisesAgainstTheStandInServers() {
        val middleLayer = MiddleLayer(context, lobby)
        // The start posts to the main thread, which this thread is: it runs meanwhile.
        val start = CoroutineScope(Dispatchers.IO).async {
            middleLayer.loadInitialConfigs(false, config.url("load.php"), initialIntent = Intent())
        }
        // The device is where the platform allows play.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7357; longitude = -74.1724; time = System.currentTimeMillis() }
        until { shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(here); start.isCompleted }
        assertTrue(start.isCompleted)
        runBlocking { start.await() }
        assertTrue(middleLayer.isInitialized)
        assertNotNull(middleLayer.gamesRepository.getGame("fruits", true))
    }

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
