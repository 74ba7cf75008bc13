package com.bralevo.unified.main

import android.graphics.Rect
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.cellularOnly
import com.bralevo.unified.AppStart
import com.bralevo.unified.AppStart.Companion.editJson
import com.bralevo.unified.AppStart.Companion.licenseeSettings
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.inappsearch.SearchFragment
import com.bralevo.unified.main.withtabs.CategoryGamesFragment
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.mygames.MyGamesFragment
import com.bralevo.unified.mygames.MyGamesTabFragment
import com.bralevo.unified.promotions.tabs.PromotionTabsFragment
import com.bralevo.unified.login.LoginActivity
import com.bralevo.unified.gamedetails.GameDetailsActivity
import com.bralevo.unified.gamedetails.newgamedetails.activity.NewGameDetailsActivity
import com.bralevo.game.download.GameState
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
import com.google.gson.JsonParser
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar

/** The lobby's jobs as a player runs them: from the launcher, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class LobbyJobsTest {

    private var start = AppStart()

    @After
    fun tearDown() = start.close()

    @Test
    fun aLicenseeThatAsksThePlayersAgeAsksItAtTheStartAndThenTellsTheGdprNotice() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("age_verification_enabled", true) })
        start.launch(quietMillis = 60_000) { it is MainActivity && start.find("Are you 18 or older?") != null }

        start.tap("Yes, I am", quietMillis = 3_000) { start.find("We keep your data safe.") != null }
        // the settings are written in the background
        start.tap("Accept", quietMillis = 3_000) { start.app.middleLayer.settings.run { isAgeVerified && isGdprVerified } }

        assertTrue(start.app.middleLayer.settings.isAgeVerified && start.app.middleLayer.settings.isGdprVerified)
        assertTrue(start.texts().toString(), start.find("Fruits") != null)
    }

    @Test
    fun aLicenseesUserPolicyIsShownAtTheStartUntilThePlayerTakesIt() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("user_policy_dialog_enabled", true) })
        start.launch(quietMillis = 60_000) { it is MainActivity && start.find("Playing here means you accept the user policy.") != null }

        start.tap("OK", quietMillis = 3_000) { start.app.middleLayer.settings.isUserPolicyDialogShown }

        assertTrue(start.app.middleLayer.settings.isUserPolicyDialogShown)
        assertTrue(start.texts().toString(), start.find("Fruits") != null)
    }

    @Test
    fun theLobbyShowsTheStandInServersGamesUnderTheirCategory() {
        start.toLobby()

        assertEquals(MainActivity::class.java, start.activity.javaClass)
        val shown = start.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Log in", "Join", "Roulette")))
        // the category badges, then the Slots row with its games, then the sort and filter section
        assertEquals(shown.toString(), listOf("Slots", "Live casino", "Slots", "Fruits", "Sevens", "Filter", "Sort"),
            shown.dropWhile { it != "Search games" }.drop(1).take(7))
    }

    @Test
    fun searchShowsTheGamesWhoseNameHasTheText() {
        start.toLobby()
        start.tap("Search games")
        val search = (start.activity as MainActivity).supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
        search.requireView().findViewById<EditText>(R.id.search_field).setText("roul")
        start.settle(quietMillis = 3_000)

        // the search covers the lobby: none of the lobby's games shows through
        val shown = start.texts()
        assertTrue(shown.toString(), "Roulette" in shown)
        assertFalse(shown.toString(), "Fruits" in shown)
    }

    @Test
    fun aTappedGameOpensItsDetailsUnderItsNameWithBackAndAFooterThatStandsOut() {
        start.toLobby()
        start.tap("Roulette", quietMillis = 10_000) { it is GameDetailsActivity }

        assertEquals(GameDetailsActivity::class.java, start.activity.javaClass)
        assertEquals(start.texts().toString(), listOf("Back", "Roulette"), start.texts().take(2))
        val footer = start.find("Licensed by the gaming authority. © ${Calendar.getInstance().get(Calendar.YEAR)} Example Casino")
        assertTrue(start.standsOut(footer as TextView))
        start.tap("Back", quietMillis = 3_000) { it is MainActivity }
        assertEquals(MainActivity::class.java, start.activity.javaClass)
    }

    @Test
    fun aGameDownloadedFromItsDetailsAsksForTheLoginThenIsPlayedForReal() {
        start.toLobby()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 30_000) { start.find("Play") != null }
        start.tap("Play", quietMillis = 10_000) { it is LoginActivity }

        assertEquals(LoginActivity::class.java, start.activity.javaClass)
        assertEquals("fruits", start.activity.intent.getStringExtra("gameId"))

        start.page("htcmd:pageloaded")
        start.page("htcmd:login?username=player1&password=Secret-1", quietMillis = 30_000) { it is MultipleGamesActivity }
        val game = shadowOf(start.webViews().first()).lastLoadDataWithBaseURL?.baseUrl.orEmpty()
        assertTrue(game, game.startsWith("http://127.0.0.1:18180/games/ngm/1/fruits.html?real=1&token="))
    }

    @Test
    fun withDownloadsOverWiFiOnlyAGameOnMobileDataDownloadsOnceThePlayerSaysContinue() {
        onMobileDataWithDownloadsOverWiFiOnly()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 5_000) { start.find("Downloads are allowed over Wi-Fi only") != null }
        assertNull(start.find("Play"))

        start.tap("Continue", quietMillis = 30_000) { start.find("Play") != null }
        assertNotNull(start.find("Play"))
    }

    @Test
    fun theNewDetailsCardsTellADownloadStoppedForWiFiOnlyAndContinueDownloadsIt() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("content_config.json") { getAsJsonObject("game_content").addProperty("game_details_screen_version", 2) }
        })
        onMobileDataWithDownloadsOverWiFiOnly()
        start.tap("Fruits", quietMillis = 10_000) { it is NewGameDetailsActivity }
        start.tap("Download", quietMillis = 5_000) { start.find("Downloads are allowed over Wi-Fi only") != null }

        val fruits = start.app.middleLayer.lobbyRepository.getLobbyGame("fruits")!!
        start.tap("Continue", quietMillis = 30_000) { start.app.middleLayer.gameLayer.getGameState(fruits) == GameState.Installed }
        assertEquals(GameState.Installed, start.app.middleLayer.gameLayer.getGameState(fruits))
    }

    /** The Settings switch turned on, and the device on mobile data only, back in the lobby. */
    private fun onMobileDataWithDownloadsOverWiFiOnly() {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Settings", quietMillis = 5_000)
        start.tap("Download over Wi-Fi only", quietMillis = 3_000)
        start.tap("Back", quietMillis = 3_000)
        start.tap("Lobby", quietMillis = 3_000)
        start.app.cellularOnly()
    }

    @Test
    fun theGamesMarkedFavouriteInTheirDetailsAreMyGamesFavourites() {
        start.toLobby()
        // a game to download and a live game
        for (game in listOf("Sevens", "Roulette")) {
            start.tap(game, quietMillis = 10_000) { it is GameDetailsActivity }
            start.activity.findViewById<android.view.View>(R.id.icon_favourite).performClick()
            (start.activity as GameDetailsActivity).onBackPressedDispatcher.onBackPressed()
            start.settle(quietMillis = 3_000) { it is MainActivity }
        }
        start.tap("My games", quietMillis = 5_000)
        start.tap("Favourites", quietMillis = 3_000)

        val favourites = start.shown<MyGamesFragment>().single().childFragmentManager.fragments
            .filterIsInstance<MyGamesTabFragment>().single { it.isResumed }
        // the newest first, then the footer
        assertEquals(listOf("Roulette", "Sevens"), start.texts(favourites.requireView()).takeWhile { !it.startsWith("Licensed") })
    }

    @Test
    fun aPagesDeepLinkOpensTheScreenItNames() {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Help", quietMillis = 5_000)
        start.page("htcmd:deeplink?link=lobby%3A%2F%2Fpages%2Fpromotions", quietMillis = 5_000)

        val shown = (start.activity as MainActivity).supportFragmentManager.fragments
        assertTrue(shown.toString(), shown.any { it is PromotionTabsFragment })
    }

    /** The lobby's game list: the game names shown after the sort button. */
    private fun games() = start.texts().dropWhile { it != "Sort" }.drop(1)

    @Test
    fun sortingByNameOrdersTheLobbysGameList() {
        start.toLobby()
        assertEquals(games().toString(), "Fruits", games().firstOrNull())
        start.tap("Sort", quietMillis = 3_000)
        start.tap("A to Z", quietMillis = 2_000)
        start.tap("OK", quietMillis = 5_000)

        assertEquals(games().toString(), "Blackjack", games().firstOrNull())
    }

    @Test
    fun filteringByACategoryKeepsOnlyItsGamesInTheLobbysGameList() {
        start.toLobby()
        start.tap("Filter", quietMillis = 3_000)
        start.tap("Live casino", quietMillis = 2_000)
        start.tap("OK", quietMillis = 5_000)

        val shown = games()
        assertTrue(shown.toString(), shown.containsAll(listOf("Roulette", "Blackjack")))
        assertFalse(shown.toString(), "Fruits" in shown || "Sevens" in shown)
    }

    @Test
    fun aCategoryBadgeOpensTheCategorysGamesUnderItsHeaderOverTheWholeLobby() {
        start.toLobby()
        val filter = Rect().also { start.find("Filter")!!.getGlobalVisibleRect(it) }
        start.tap("Live casino", quietMillis = 3_000)

        assertEquals(1, start.shown<CategoryGamesFragment>().size)
        // its header, with back and the category's name, then its games; nothing of the lobby beneath
        val shown = start.texts()
        assertEquals(listOf("Back", "Live casino", "Search", "Log in", "Join", "Roulette", "Blackjack", "Lobby", "Promotions", "My games", "Menu"), shown)
        // a tap on its empty part, where the lobby's Filter lies beneath, opens nothing
        start.tapAt(filter.centerX(), filter.centerY())
        assertEquals(shown, start.texts())
    }

    @Test
    fun theFooterAtTheLobbysEndTellsTheLicenceWithThisYearAndOpensItsPage() {
        start.toLobby()
        // the player scrolls to the lobby's end
        val list = start.activity.findViewById<RecyclerView>(R.id.games_list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        start.settle(quietMillis = 2_000)
        start.tap("Licensed by the gaming authority. © ${Calendar.getInstance().get(Calendar.YEAR)} Example Casino", quietMillis = 5_000)

        val url = start.shownPageUrl()
        assertTrue(url, url.orEmpty().endsWith("/pages/responsible-gaming.html"))
    }

    @Test
    fun aLoggedInPlayersFooterTellsTheirLastLoginInTheDevicesTime() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("brand/index.json") {
                getAsJsonObject("lobby_common").getAsJsonObject("footer:footer").getAsJsonObject("footer_content")
                    .add("footer_element:last_login", JsonParser.parseString("""{"content":{"last_login:last_login":{}}}"""))
            }
        })
        start.toLobby()
        start.logIn()
        val list = start.activity.findViewById<RecyclerView>(R.id.games_list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        start.settle(quietMillis = 2_000)

        // the platform keeps the last login in UTC; the licensee's format shows it in the device's time
        val lastLogin = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse("2026-12-01T18:30:30Z"))
        assertNotNull(start.texts().toString(), start.find(lastLogin))
    }
}
