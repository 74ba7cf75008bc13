package com.bralevo.unified.html.game

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.SimpleAnalytics
import com.bralevo.unified.commons.model.GameInfo.IntegrationType
import com.bralevo.unified.commons.model.GameTechnologySetting
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.UserInfo
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient
import com.bralevo.unified.multiple.MultipleGamesPlatform
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HtmlGamePresenterTest {

    private val calls = mutableListOf<String>()
    private val events = mutableListOf<String>()
    private val userInfo = UserInfo()

    private val analytics = object : SimpleAnalytics {
        override fun sendEvent(event: AnalyticsEvent) { events += event.name + event.placeholders }
        override fun saveEventStartTime(name: String, time: Long) = Unit
        override fun tagScreen(event: AnalyticsEvent) = Unit
    }

    private val lobby = fake<GamesLobbyInterface> { name, args ->
        when (name) {
            "isGameExists" -> args[0] == "fruits"
            "getAnalytics" -> analytics
            "getUserInfo" -> userInfo
            "isDemoModeLoggedInEnabled" -> true
            "isWhiteLabelBuild" -> false
            "getGameTechnologySetting" -> GameTechnologySetting(launchUrl = "https://games.test/{game}?real=0&v={version}")
            "getGameVersionById" -> "7"
            "getUrl" -> (args[0] as String).replace("{game}", args[1] as String).replace("{version}", args[2] as String)
            else -> null
        }
    }

    private val view = fake<HtmlGameContract.View> { name, args ->
        calls += "$name${args.filterNotNull()}"
        null
    }

    private lateinit var presenter: HtmlGamePresenter

    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args?.toList().orEmpty())
        } as T

    private fun screen(integrationType: IntegrationType, realMode: Boolean = true): Pair<UnifiedWebViewClient, HtmlGameModel> {
        MultipleGamesPlatform.init(lobby)
        val client = UnifiedWebViewClient(Html5HtcmdConfigUrlAdapter(emptyMap()), false)
        val gameInfo = LobbyGameInfo("slots", 3, integrationType, gameTechnology = "ngm_html")
        val model = HtmlGameModel(client, lobby, gameInfo, realMode)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        presenter = HtmlGamePresenter(model, view, null, lobby, activity.lifecycleScope, activity).apply { onViewCreated(activity) }
        return client to model
    }

    private fun UnifiedWebViewClient.page(url: String) {
        shouldOverrideUrl(RuntimeEnvironment.getApplication(), url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aGamesHtcmdCommandsReachTheScreen() {
        val (client, _) = screen(IntegrationType.SG)

        client.page("htcmd:switchtogame?code=casino:fruits")
        client.page("htcmd:switchtogame?code=unknown")
        client.page("htcmd:goToCashier")
        client.page("htcmd:logout")

        assertEquals(
            listOf(
                "switchToGame[fruits, {{game_source}=slots}]", "showError[]",
                "openDeposit[]", "logout[]", "forceCloseGame[true]"
            ),
            calls
        )
        assertEquals(listOf("page_visit_in_game{{title}=LOBBY_BUTTON_DEPOSIT}"), events)
    }

    @Test
    fun anIntegrationWithoutHtcmdIgnoresThem() {
        val (client, _) = screen(IntegrationType.UCIP)

        client.page("htcmd:goToLobby")

        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun theLaunchUrlCarriesTheModeAndTheEnginesParameters() = runBlocking {
        val (_, model) = screen(IntegrationType.SG, realMode = false)
        assertEquals("https://games.test/slots?real=0&v=7&swipeUpOff=&viewport=css", model.getGameUrl())

        userInfo.isLoggedIn = true
        assertEquals("https://games.test/slots?real=2&v=7&swipeUpOff=&viewport=css", model.getGameUrl())

        model.isRealMode = true
        assertEquals("https://games.test/slots?real=1&v=7&swipeUpOff=&viewport=css", model.getGameUrl())
    }

    @Test
    fun aLoginEndingWhileTheAddressIsFetchedLoadsTheGameForReal() {
        screen(IntegrationType.SG, realMode = false)

        // the screen comes back from the login: its resume fetches the address (for demo), and the
        // login's end (play for real) comes before the fetched address reaches the screen
        presenter.onResume()
        Thread.sleep(200)
        presenter.onLoggedIn()
        repeat(20) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("loadGame[https://games.test/slots?real=1&v=7&swipeUpOff=&viewport=css]"), calls.filter { it.startsWith("loadGame") })
    }
}
