package com.bralevo.unified.dialogs.connectionDialogs

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.bralevo.unified.AppStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** A logged-in player's device loses its network in the lobby and gets it back. */
@RunWith(RobolectricTestRunner::class)
class ReconnectionJobsTest {

    private val start = AppStart()

    @After
    fun tearDown() = start.close()

    /** The device's Wi-Fi goes [up] or down, and the system tells the apps. */
    private fun wifi(up: Boolean) {
        val (state, detailed) = if (up) NetworkInfo.State.CONNECTED to NetworkInfo.DetailedState.CONNECTED
            else NetworkInfo.State.DISCONNECTED to NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(start.app.getSystemService(ConnectivityManager::class.java)).apply {
            setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state))
            setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        }
        start.app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    @Test
    fun theLostNetworkIsToldAndRetryOnceItIsBackKeepsThePlayerInTheLobby() {
        start.toLobby()
        start.logIn()

        wifi(up = false)
        start.settle()
        assertEquals(listOf("No internet connection", "Close", "Retry"), start.texts())

        wifi(up = true)
        start.tap("Retry", quietMillis = 8_000)
        assertTrue(start.texts().toString(), start.find("Deposit") != null && start.find("Retry") == null)
        assertTrue(start.app.middleLayer.userService.userState.isLoggedIn)
    }
}
