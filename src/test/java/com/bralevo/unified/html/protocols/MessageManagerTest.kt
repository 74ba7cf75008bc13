package com.bralevo.unified.html.protocols

import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.busy.BusyManager
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo.IntegrationType
import com.bralevo.unified.html.game.HtmlMessageView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageManagerTest {

    private val calls = mutableListOf<String>()
    private val posted = mutableListOf<String>()

    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HtmlMessageView::class.java)) { _, method, args ->
        calls += method.name + args.orEmpty().map { if (it is LaunchGameParams) it.gameId else it }
        null
    } as HtmlMessageView

    private val wrapper = object : GameWrapper {
        override val lobby: GamesLobbyInterface get() = throw UnsupportedOperationException()
        override val busyManager = BusyManager()
        override val isOpenedGame = true
        override fun updateRealMode(isRealMode: Boolean) = Unit
        override fun showLogin() = Unit
        override fun launchGame(params: LaunchGameParams) = Unit
        override fun openGameAdvisor(currentGameId: String, closeOnReturn: Boolean) = Unit
        override fun closeForceFromWrapper(goToHomePage: Boolean) = Unit
        override var isAutoPlay = false
        override fun switchGame(params: LaunchGameParams) = Unit
        override fun logOut() = Unit
        override fun onGameStateChanged(isBusy: Boolean) = Unit
        override fun ignoreNavigation(pageType: String) = false
    }

    private fun manager(integrationType: IntegrationType) = MessageManager(view, wrapper, integrationType, "slots", posted::add)

    @Test
    fun aGamePagesMessagesReachTheScreen() {
        val manager = manager(IntegrationType.SG)

        listOf(
            """{"event":"close","goToHomePage":true}""",
            """{"event":"busy","round":true}""",
            "not json",
            """{"progress":40}""",
            """{"event":"loadProgress","progress":40}""",
            """{"event":"switchGame","gameId":"fruits"}""",
        ).forEach { manager.onPostMessage(manager.parsePostMessage(it)) }

        assertEquals(listOf("onCloseGameCommand[true]", "setLoadingViewProgress[40]", "switchGame[fruits]"), calls)
        assertTrue(wrapper.busyManager.forGame("slots").busyFlow.value.isBusy)
        assertFalse(wrapper.busyManager.forGame("other").busyFlow.value.isBusy)
    }

    @Test
    fun theAppsMessagesGoAsTheIntegrationTakesThem() {
        manager(IntegrationType.SG).sender.onResize(false)
        manager(IntegrationType.NET_ENT).sender.onResize(false)
        assertEquals(
            listOf(
                """javascript:window.postMessage("{\"event\":\"resize\",\"fullScreen\":false}", '*');""",
                """javascript:window.postMessage({"event":"resize","fullScreen":false}, '*');""",
            ),
            posted
        )

        // Only a loaded game of an integration that closes on request is asked to close.
        val ucip = manager(IntegrationType.UCIP)
        assertFalse(ucip.isCloseRequestNeeded())
        ucip.onGameReady()
        assertTrue(ucip.isCloseRequestNeeded())
        assertFalse(manager(IntegrationType.SG).apply { onGameReady() }.isCloseRequestNeeded())
    }
}
