package com.bralevo.unified.html.game

import com.bralevo.unified.AppStart
import com.bralevo.unified.MainActivity
import com.bralevo.unified.externalpage.ExternalPageActivity
import com.bralevo.unified.gamedetails.GameDetailsActivity
import com.bralevo.unified.multiple.MultipleGamesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A game played for real by a logged-in player, from the lobby's tile through its details, and what its page asks of the app. */
@RunWith(RobolectricTestRunner::class)
class GameJobsTest {

    private val start = AppStart()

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
}
