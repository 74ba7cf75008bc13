package com.bralevo.middle.waitingmessages

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.network.Network
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.network.NCJsonSocketConnector
import com.bralevo.unified.network.NCNetworkManager
import java.io.PrintWriter
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WaitingMessagesManagerImplTest {
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private val networkManager = object : NCNetworkManager(
        RuntimeEnvironment.getApplication(),
        NCJsonSocketConnector("V1", InetAddress.getLoopbackAddress(), server.localPort),
        "127.0.0.1"
    ) {}
    private val userState = MutableStateFlow(UserState(isLoggedIn = true))
    private val dialogs = mutableListOf<String>()

    @After
    fun tearDown() {
        networkManager.disconnect()
        server.close()
    }

    @Test
    fun heldMessagesShowInTurnOnceTheGameAllowsThemAndOneUmsTookBackNeverShows() {
        val manager = WaitingMessagesManagerImpl(network(), umsService(), userService(), lobby(), repository())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        manager.setDisabled(true) // a game is loading
        manager.onResume(activity)
        idle()
        networkManager.connect()
        PrintWriter(server.accept().getOutputStream(), true).apply {
            println("""{"type":"UMSGW_NotifyActionNotification","data":{"data":{"actionId":"a","actionType":"info","message":"first"}}}""")
            println("""{"type":"UMSGW_NotifyActionNotification","data":{"data":{"actionId":"b","actionType":"bonus","message":"second"}}}""")
            println("""{"type":"UMSGW_NotifyActionNotification","data":{"data":{"actionId":"c","actionType":"info","message":"third"}}}""")
            println("""{"type":"UMSGW_NotifyActionClosedNotification","data":{"data":{"actionId":"c"}}}""")
            println("""{"type":"UMSGW_NotifyActionNotification","data":{"data":{"actionId":"d","actionType":"info","message":"fourth"}}}""")
        }
        awaitIdle { dialogs.isEmpty() }
        manager.setDisabled(false)
        manager.onRealModeLaunch()
        awaitIdle { dialogs.size < 1 }
        assertEquals(listOf("showMessageDialog first"), dialogs)

        manager.onAlertDialogClosed()
        manager.onAlertDialogClosed()
        assertEquals(listOf("showMessageDialog first", "showBonusMessageAcceptableDialog second", "showMessageDialog fourth"), dialogs)

        userState.value = UserState()
        idle()
        assertEquals(false, manager.isAnyMessageOnScreenFlow.value)
    }

    /** Runs the main looper until [waiting] turns false (or 5 s pass, for the messages to come). */
    private fun awaitIdle(waiting: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        do {
            idle()
            Thread.sleep(50)
        } while (waiting() && System.currentTimeMillis() < deadline)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun network(): Network = proxy(Network::class.java) { name, _ ->
        when (name) {
            "getNetworkManager" -> networkManager
            // the socket is connected once
            "getConnectEventFlow" -> flowOf(Unit)
            "getReSubscribeEventFlow" -> emptyFlow<Unit>()
            else -> null
        }
    }

    private fun userService(): UserService = proxy(UserService::class.java) { name, _ ->
        if (name == "getUserStateFlow") userState else null
    }

    private fun lobby(): Lobby {
        val commonDialogs = proxy(CommonDialogs::class.java) { name, args ->
            dialogs += "$name ${args.first { it is String && it.length > 2 && !it.startsWith("waitingMessage_") }}"
            null
        }
        return proxy(Lobby::class.java) { name, _ -> if (name == "getCommonDialogs") commonDialogs else null }
    }

    private fun repository() = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    })

    private fun umsService() = UmsService(network(), repository(), proxy(Settings::class.java) { _, _ -> null })

    private fun <T> proxy(type: Class<T>, answer: (String, Array<out Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args.orEmpty())
        })
}
