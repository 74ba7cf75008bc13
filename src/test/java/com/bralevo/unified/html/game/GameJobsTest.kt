package com.bralevo.unified.html.game

import android.widget.EditText
import com.bralevo.unified.AppStart
import com.bralevo.unified.AppStart.Companion.editJson
import com.bralevo.unified.AppStart.Companion.licenseeSettings
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.gamedetails.GameDetailsActivity
import com.bralevo.unified.login.LoginActivity
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.regulation.LobbyRegulationBarView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A game played for real by a logged-in player, from the lobby's tile through its details, and what its page asks of the app. */
@RunWith(RobolectricTestRunner::class)
class GameJobsTest {

    private var start = AppStart()

    @After
    fun tearDown() = start.close()

    private fun playFruits() {
        start.toLobby()
        start.logIn()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 30_000) { start.find("Play") != null }
        start.tap("Play", quietMillis = 10_000) { gamePage() != null }
    }

    private fun gamePage(): String? =
        (start.activity as? MultipleGamesActivity)?.supportFragmentManager?.fragments?.filterIsInstance<HtmlGameFragment>()
            ?.firstOrNull()?.view?.let { start.webViews(it).firstOrNull() }?.let { shadowOf(it).lastLoadDataWithBaseURL?.baseUrl }

    @Test
    fun aDownloadedGameOpensItsPageInRealMode() {
        playFruits()

        val page = gamePage()!!
        assertTrue(page, page.startsWith("http://127.0.0.1:18180/games/ngm/1/fruits.html?real=1&token="))
    }

    @Test
    fun aBonusOfferedInTheGamesWindowSessionTakesThePlayersAcceptanceToThePlatform() {
        playFruits()
        start.platform!!.sendBonus("spins", "Ten free spins for you", isManualClose = true)
        start.settle { start.find("Ten free spins for you") != null }

        start.tap("Accept") { start.platform!!.bonusAnswers["spins"] != null }

        assertEquals(true, start.platform!!.bonusAnswers["spins"])
        assertNull(start.find("Ten free spins for you"))
    }

    @Test
    fun aDemoGameIsPlayedOnlyOnceTheLoggedOutPlayerConfirmsTheirAge() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("base_config.json") { getAsJsonObject("regulations").getAsJsonObject("COM").addProperty("age_verification_in_demo_mode_enabled", true) }
        })
        start.toLobby()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 30_000) { start.find("Demo") != null }
        start.tap("Demo", quietMillis = 5_000) { start.find("I am 18 or older") != null }
        assertNull(gamePage())

        start.tap("I am 18 or older", quietMillis = 10_000) { gamePage() != null }
        assertTrue(gamePage(), gamePage()!!.startsWith("http://127.0.0.1:18180/games/ngm/1/fruits.html?real=0"))
    }

    @Test
    fun aDemoGamesPlayForRealAsksForTheLoginThenPlaysTheGameForReal() {
        start.toLobby()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 30_000) { start.find("Demo") != null }
        start.tap("Demo", quietMillis = 10_000) { gamePage() != null }
        assertTrue(gamePage(), gamePage()!!.startsWith("http://127.0.0.1:18180/games/ngm/1/fruits.html?real=0"))

        start.page("htcmd:playForReal", quietMillis = 5_000) { it is LoginActivity }
        start.page("htcmd:pageloaded")
        start.page("htcmd:login?username=player1&password=Secret-1", quietMillis = 30_000) { gamePage()?.contains("real=1") == true }

        assertTrue(gamePage(), gamePage()!!.startsWith("http://127.0.0.1:18180/games/ngm/1/fruits.html?real=1&token="))
    }

    @Test
    fun theGamesGoToLobbyClosesItsScreen() {
        playFruits()
        start.page("htcmd:goToLobby", quietMillis = 5_000) { it is MainActivity }

        assertEquals(MainActivity::class.java, start.activity.javaClass)
    }

    @Test
    fun theGamesGoToCashierOpensTheCashiersPage() {
        playFruits()
        start.page("htcmd:goToCashier", quietMillis = 5_000) { it is ExternalPageActivity }

        assertEquals(ExternalPageActivity::class.java, start.activity.javaClass)
        assertEquals("http://127.0.0.1:18180/pages/deposit.html", start.webViews().first().url)
    }

    @Test
    fun theCashierOpenedFromAGameShowsThePlatformsTimeAndTheSessionsLengthInTheStatusBar() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.licenseeSettings("status_bar", """{"server_time_enabled":true,"server_time_enabled_by_default":true}""")
            folder.editJson("base_config.json") {
                getAsJsonObject("lobby_layout").add("navigation_header:header", JsonParser.parseString("""{"color:background_color":"#202020"}"""))
                getAsJsonObject("regulations").getAsJsonObject("COM").add("panel", JsonParser.parseString("""{"timer":{"game_real_enabled":true}}"""))
            }
        })
        playFruits()
        start.page("htcmd:goToCashier", quietMillis = 5_000) { it is ExternalPageActivity }

        val bar = start.activity.findViewById<LobbyRegulationBarView>(R.id.time_view)
        // the clock in the platform's time zone, and the session's length
        assertTrue(start.texts(bar).toString(), start.texts(bar).any { Regex("""\d\d:\d\d UTC""").matches(it) })
        assertTrue(start.texts(bar).toString(), start.texts(bar).any { Regex("""0:0\d:\d\d""").matches(it) })
    }

    @Test
    fun theGamesWithdrawalAndTransactionsOpenTheirPages() {
        playFruits()
        start.page("htcmd:withdrawal", quietMillis = 5_000) { it is ExternalPageActivity }
        assertEquals("http://127.0.0.1:18180/pages/withdraw.html", start.webViews().first().url)

        start.page("htcmd:close", quietMillis = 5_000) { it is MultipleGamesActivity }
        start.page("htcmd:transaction", quietMillis = 5_000) { it is ExternalPageActivity }
        assertEquals("http://127.0.0.1:18180/pages/transactions.html", start.webViews().first().url)
    }

    @Test
    fun theGamesExternalPageOpensTheAddressItGives() {
        playFruits()
        start.page("htcmd:goToExternalPage?pageUrl=http%3A%2F%2F127.0.0.1%3A18180%2Fpages%2Fhelp.html&title=Help", quietMillis = 5_000) { it is ExternalPageActivity }

        assertEquals("http://127.0.0.1:18180/pages/help.html", start.webViews().first().url)
    }

    @Test
    fun theGamesLogoutLogsThePlayerOutAndTakesThemToTheLobby() {
        playFruits()
        start.page("htcmd:logout", quietMillis = 5_000) { it is MainActivity && start.find("Log in") != null }

        assertEquals(MainActivity::class.java, start.activity.javaClass)
        assertFalse(start.app.middleLayer.userService.userState.isLoggedIn)
    }

    @Test
    fun theGamesSwitchToAnotherGameLoadsThatGameInTheSameMode() {
        playFruits()
        // a moment in the game: a game launch right after another is refused
        start.settle(quietMillis = 2_000)
        start.page("htcmd:switchtogame?code=roulette", quietMillis = 10_000) { gamePage()?.contains("roulette") == true }

        assertTrue(gamePage(), gamePage()!!.startsWith("http://127.0.0.1:18180/games/live/1/roulette.html?real=1&token="))
    }

    @Test
    fun theGameMenusDepositItemOpensTheCashiersPage() {
        playFruits()
        openTheGameMenu()
        start.tap("Deposit", quietMillis = 5_000) { it is ExternalPageActivity }

        assertEquals("http://127.0.0.1:18180/pages/deposit.html", start.webViews().first().url)
    }

    @Test
    fun backInAGameAsksWhetherToLeaveItAndYesTakesThePlayerToTheLobby() {
        playFruits()
        (start.activity as MultipleGamesActivity).onBackPressedDispatcher.onBackPressed()
        start.settle(quietMillis = 3_000) { start.find("Leave the game?") != null }
        start.tap("Yes", quietMillis = 5_000) { it is MainActivity }

        assertEquals(MainActivity::class.java, start.activity.javaClass)
    }

    private fun openTheGameMenu() {
        val game = (start.activity as MultipleGamesActivity).supportFragmentManager.fragments.filterIsInstance<HtmlGameFragment>().single()
        game.requireView().findViewWithTag<android.view.View>("fruits").performClick()
        start.settle(quietMillis = 3_000)
    }

    @Test
    fun theGameMenusLobbyItemClosesTheGame() {
        playFruits()
        openTheGameMenu()
        start.tap("Lobby", quietMillis = 5_000) { it is MainActivity }

        assertEquals(MainActivity::class.java, start.activity.javaClass)
    }

    @Test
    fun theGameMenusHistoryItemOpensTheGamesHistoryPage() {
        playFruits()
        openTheGameMenu()
        start.tap("History", quietMillis = 5_000) { it is ExternalPageActivity }

        assertEquals(ExternalPageActivity::class.java, start.activity.javaClass)
        val url = start.webViews().first().url.orEmpty()
        assertTrue(url, url.startsWith("http://127.0.0.1:18180/pages/history.html") && "fruits" in url)
    }

    @Test
    fun aLockedGameIsPlayedOnlyOnceItsPasswordIsGiven() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("gameLockScreen", """{"enabled":true,"password":"4321","games":["fruits"]}""") })
        playFruits()
        // the game's page has loaded, as the device's web view tells
        val page = start.webViews().first()
        shadowOf(page).webViewClient.onPageFinished(page, gamePage()!!)
        start.settle(quietMillis = 3_000)

        start.window.findViewById<EditText>(R.id.password).setText("1234")
        start.tap("OK")
        assertNotNull(start.find("Wrong password"))

        start.window.findViewById<EditText>(R.id.password).setText("4321")
        start.tap("OK")
        assertNull(start.find("This game is locked. Enter the password to play."))
        assertEquals(MultipleGamesActivity::class.java, start.activity.javaClass)
    }
}

