package com.bralevo.unified.menu

import androidx.fragment.app.FragmentActivity
import com.bralevo.unified.AppStart
import com.bralevo.unified.about.AboutFragment
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.mygames.MyGamesFragment
import com.bralevo.unified.promotions.tabs.PromotionTabsFragment
import com.bralevo.unified.settings.SettingsFragment
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lobby menu's jobs as a player runs them: the bottom bar's Menu, then an item. */
@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {

    private val start = AppStart()

    @After
    fun tearDown() = start.close()

    private fun fromMenu(item: String) {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        start.tap(item, quietMillis = 5_000)
    }

    private inline fun <reified T> shown() = (start.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>()

    @Test
    fun helpOpensTheHelpPage() {
        fromMenu("Help")

        assertTrue(shown<ExternalPageFragment>().toString(), shown<ExternalPageFragment>().isNotEmpty())
    }

    @Test
    fun settingsOpensTheSettingsScreen() {
        fromMenu("Settings")

        assertTrue(shown<SettingsFragment>().isNotEmpty())
    }

    @Test
    fun aboutOpensTheAboutScreen() {
        fromMenu("About")

        assertTrue(shown<AboutFragment>().isNotEmpty())
    }

    @Test
    fun theBottomBarsPromotionsOpensThePromotions() {
        start.toLobby()
        start.tap("Promotions", quietMillis = 5_000)

        assertTrue(shown<PromotionTabsFragment>().isNotEmpty())
    }

    @Test
    fun theBottomBarsMyGamesOpensThePlayersGames() {
        start.toLobby()
        start.tap("My games", quietMillis = 5_000)

        assertTrue(shown<MyGamesFragment>().isNotEmpty())
    }

    @Test
    fun shareHandsTheInvitationWithTheSharePathToTheSystemsChooser() {
        fromMenu("Share")
        start.tap("Share", quietMillis = 3_000) { start.handedOn.isNotEmpty() }

        val chooser = start.handedOn.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Come and play: http://127.0.0.1:18180/share", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
    }

    @Test
    fun logOutAfterItsConfirmationBringsBackTheHeadersLogin() {
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Log out", quietMillis = 3_000)
        start.tap("Log out", quietMillis = 10_000) { start.find("Log in") != null }

        assertTrue(start.texts().toString(), start.find("Log in") != null)
    }
}
