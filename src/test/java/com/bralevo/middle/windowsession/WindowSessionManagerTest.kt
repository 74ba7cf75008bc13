package com.bralevo.middle.windowsession

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.network.Network
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.UmsService
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WindowSessionManagerTest {
    private val bonusFlow = MutableSharedFlow<WindowSessionBonus>(replay = 10)
    private val loggedIn = MutableStateFlow(true)
    private val answers = mutableListOf<Pair<String, Boolean>>()
    private val shown = mutableListOf<String>()

    private val service = object : WindowSessionService {
        override val bonuses = bonusFlow
        override val loggedInFlow = loggedIn
        override fun acceptBonus(dialogId: String, accept: Boolean) {
            answers += dialogId to accept
        }
    }

    private val lobby = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Lobby::class.java)) { _, method, args ->
        if (method.name == "showBonusNotification") shown += (args[1] as BonusNotification).message
        null
    } as Lobby

    @Test
    fun bonusesShowInTurnEachAfterThePlayerClosedTheLastAndALogoutDropsThoseThatDoNotSurviveIt() {
        val manager = WindowSessionManager(service, umsService(), lobby)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        bonusFlow.tryEmit(bonus("a", manualClose = false))
        bonusFlow.tryEmit(bonus("b"))
        bonusFlow.tryEmit(bonus("c"))
        bonusFlow.tryEmit(bonus("d", survivesLogout = true))
        idle()
        assertEquals(listOf<String>(), shown) // no screen yet

        manager.onResume(activity)
        // "a" closes by itself, so "b" follows at once and waits for the player
        assertEquals(listOf("a", "b"), shown)
        assertEquals(true, manager.isAnyMessageOnScreenFlow.value)

        manager.acceptDialog(true, WindowSessionNotification("b", true, false))
        assertEquals(listOf("b" to true), answers)

        loggedIn.value = false
        idle()
        manager.removeCurrentNotificationFromQueue()
        assertEquals(listOf("a", "b", "d"), shown)
    }

    private fun bonus(id: String, manualClose: Boolean = true, survivesLogout: Boolean = false) =
        WindowSessionBonus(WindowSessionNotification(id, manualClose, survivesLogout), id)

    private fun umsService() = UmsService(
        stub(Network::class.java),
        Repository(object : RepositoryDataSource {
            override var sdkConfig: LicenseeSdkConfig? = null
            override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
        }),
        stub(Settings::class.java)
    )

    private fun <T> stub(type: Class<T>): T = type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, _, _ -> null })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
