package com.bralevo.unified.menu

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.download.GameState
import com.bralevo.unified.R
import com.bralevo.unified.bingo.BingoLobbyFragment
import com.bralevo.unified.gamedetails.GameDetailsActivity
import com.bralevo.unified.main.MainScreenFragment
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment
import com.bralevo.unified.sportswrapper.kambi.KambiSportsWrapperFragment
import com.bralevo.unified.dialogs.velvetec.VelveTecDialog
import com.google.gson.JsonParser
import com.bralevo.unified.AppStart
import com.bralevo.unified.MainActivity
import com.bralevo.unified.ShadowServiceWorkerController
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.AppStart.Companion.editJson
import com.bralevo.unified.AppStart.Companion.licenseeSettings
import com.bralevo.unified.about.AboutFragment
import com.bralevo.unified.externalpage.ExternalPageFragment
import com.bralevo.unified.mygames.MyGamesFragment
import com.bralevo.unified.promotions.tabs.PromotionTabsFragment
import com.bralevo.unified.settings.SettingsFragment
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.Manifest
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebChromeClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The lobby menu's jobs as a player runs them: the bottom bar's Menu, then an item. */
@RunWith(RobolectricTestRunner::class)
class MenuJobsTest {

    private var start = AppStart()

    @After
    fun tearDown() = start.close()

    private fun fromMenu(item: String) {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        start.tap(item, quietMillis = 5_000)
    }

    @Test
    fun helpOpensTheHelpPage() {
        fromMenu("Help")

        assertTrue(start.shown<ExternalPageFragment>().toString(), start.shown<ExternalPageFragment>().isNotEmpty())
    }

    @Test
    fun aPagesOpenUrlInBrowserHandsTheAddressToTheBrowser() {
        val terms = "http://127.0.0.1:18180/pages/terms.html"
        // the device has a browser
        shadowOf(start.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(terms)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" } })
        fromMenu("Help")
        start.page("htcmd:pageloaded")
        start.page("htcmd:OpenUrlInBrowser?url=http%3A%2F%2F127.0.0.1%3A18180%2Fpages%2Fterms.html", quietMillis = 3_000) { start.handedOn.isNotEmpty() }

        assertEquals(terms, start.handedOn.single().dataString)
    }

    @Test
    fun aPagesLogoutLogsThePlayerOut() {
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Help", quietMillis = 5_000)
        start.page("htcmd:pageloaded")
        start.page("htcmd:logout", quietMillis = 5_000) { !start.app.middleLayer.userService.userState.isLoggedIn }

        assertFalse(start.app.middleLayer.userService.userState.isLoggedIn)
    }

    /** The texts shown that are text keys rather than the licensee's texts for them. */
    private fun keysShown() = start.texts().filter { it.matches(Regex("[A-Z][A-Z0-9]*(_[A-Z0-9]+)+")) }

    @Test
    fun settingsOpensTheSettingsScreen() {
        fromMenu("Settings")

        assertTrue(start.shown<SettingsFragment>().isNotEmpty())
        assertTrue(start.texts().toString(), start.texts().containsAll(listOf("Sounds", "Left-handed")))
        assertEquals(emptyList<String>(), keysShown())
    }

    @Test
    fun aboutOpensTheAboutScreen() {
        fromMenu("About")

        assertTrue(start.shown<AboutFragment>().isNotEmpty())
        assertEquals(emptyList<String>(), keysShown())
    }

    /** The texts shown that are drawn over one another, each pair with where they are. */
    private fun overlapping(): List<String> {
        val shown = start.textViews().map { it.text.toString() to Rect().apply { it.getGlobalVisibleRect(this) } }
        return shown.flatMapIndexed { i, (text, at) -> shown.drop(i + 1).filter { Rect.intersects(at, it.second) }.map { "$text $at, ${it.first} ${it.second}" } }
    }

    // on a phone-sized screen, texts measured as the device measures them
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachScreenFromTheMenuCoversTheMenuWithItsHeaderAcrossTheScreenAndItsTextsApart() {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        for (item in listOf("Settings", "About", "Bingo", "Manage games", "Sports", "Chat")) {
            start.tap(item, quietMillis = 5_000)

            val shown = start.texts()
            assertEquals("$item: $shown", emptyList<String>(), shown.filter { it in listOf("Help", "Share", "Virtual card") })
            val screen = start.shown<HeaderFragment<*, *>>().last().requireView()
            assertEquals(item, start.window.width, screen.findViewById<View>(R.id.header_view).width)
            assertEquals(item, emptyList<String>(), overlapping())
            (start.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            start.settle(quietMillis = 3_000)
        }
    }

    @Test
    fun theBottomBarsPromotionsOpensThePromotions() {
        start.toLobby()
        start.tap("Promotions", quietMillis = 5_000)

        assertTrue(start.shown<PromotionTabsFragment>().isNotEmpty())
        assertTrue(start.texts().toString(), "Welcome bonus" in start.texts())
    }

    @Test
    fun aPromotionsMoreInfoOpensItsPage() {
        start.toLobby()
        start.tap("Promotions", quietMillis = 5_000)
        start.tap("More info", quietMillis = 5_000)

        val page = start.webViews(start.shown<ExternalPageFragment>().single().requireView()).firstOrNull()?.url
        assertEquals("http://127.0.0.1:18180/pages/terms.html", page)
    }

    @Test
    fun theBottomBarsMyGamesOpensThePlayersGames() {
        start.toLobby()
        start.tap("My games", quietMillis = 5_000)

        assertTrue(start.shown<MyGamesFragment>().isNotEmpty())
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

    @Test
    fun virtualCardShowsThePlayersCardFromThePlatform() {
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Virtual card", quietMillis = 5_000) { start.find("Your virtual card") != null }

        assertTrue(start.texts().toString(), start.find("4000 1234 5678 9010") != null)
    }

    @Test
    fun bingoShowsTheBingoServersRoomsByTheirGameType() {
        fromMenu("Bingo")
        val lobby = start.shown<BingoLobbyFragment>().single().requireView()
        assertTrue(start.texts(lobby).toString(), "Speedy 90" in start.texts(lobby))
        start.tap("75 ball", quietMillis = 3_000)

        assertTrue(start.texts(lobby).toString(), "75 Club" in start.texts(lobby))
        assertFalse(start.texts(lobby).toString(), "Speedy 90" in start.texts(lobby))
    }

    @Test
    fun aBingoRoomOpensItsGamesDetails() {
        fromMenu("Bingo")
        start.tap("Speedy 90", quietMillis = 10_000) { it is GameDetailsActivity }

        assertEquals(GameDetailsActivity::class.java, start.activity.javaClass)
        // opened from the bingo lobby, not from the casino lobby under it
        assertEquals("bingo", start.activity.intent.getStringExtra("gameSource"))
        assertTrue(start.texts().toString(), "Speedy 90" in start.texts())
    }

    @Test
    @Config(shadows = [ShadowServiceWorkerController::class])
    fun aBingoRoomsGameOpensItsPageWhoseBundleTheAppPreparesAndWhichLeavesForTheLobby() {
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Bingo", quietMillis = 5_000)
        start.tap("Speedy 90", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Play", quietMillis = 10_000) { it is MultipleGamesActivity && start.webViews().isNotEmpty() }
        val page = start.webViews().first()
        val address = shadowOf(page).lastLoadDataWithBaseURL?.baseUrl ?: page.url
        assertTrue(address, address!!.startsWith("http://127.0.0.1:18180/games/bingo/1/bingo.html?room=speedy90&real=1&token="))

        // the page's messages, through the bridge the app gave it
        val bridge = shadowOf(page).getJavascriptInterface("windowPost")
        val post = { message: String -> bridge.javaClass.getMethod("handleMessage", String::class.java).invoke(bridge, message) }
        post("""bingoEvent;prepareBundle;{"pathName":"/game/speedy90/index.html","bundleName":"speedy"}""")
        start.settle(quietMillis = 2_000)
        assertEquals("javascript:bralevoBingo.prepareBundleComplete(\"speedy\", '8080');", shadowOf(page).lastLoadedUrl)

        post("bingoEvent;exitBingoApp")
        start.settle(quietMillis = 5_000) { it is MainActivity }
        assertEquals(MainActivity::class.java, start.activity.javaClass)
    }

    @Test
    fun sportsOpensTheSportsbooksPage() {
        fromMenu("Sports")

        val page = start.webViews(start.shown<KambiSportsWrapperFragment>().single().requireView()).firstOrNull()?.url
        assertTrue(page.toString(), page!!.startsWith("http://127.0.0.1:18180/pages/sports.html"))
    }

    @Test
    fun theSportsPagesFileRequestOffersTheCameraWhichWritesThePhotoThroughTheAppsFileProvider() {
        fromMenu("Sports")

        askForAFile()

        val camera = start.handedOn.last().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        val photo = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content://com.bralevo.unified", "${photo.scheme}://${photo.authority}")
    }

    @Test
    fun aSportsPageKeptFromAnEarlierVisitAnswersTheScreenShowingItNow() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("shared_config.json") {
                getAsJsonObject("urls_config").getAsJsonObject("urls_mapping").addProperty("session_drop_down_redirect", "/pages/session-ended")
            }
        })
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Sports", quietMillis = 5_000)
        // the player turns the device: a new sports screen shows the page loaded before
        start.recreate(quietMillis = 5_000)

        askForAFile()
        assertEquals(Intent.ACTION_CHOOSER, start.handedOn.last().action)
        // the page finds the platform's session ended
        start.page("http://127.0.0.1:18180/pages/session-ended", quietMillis = 10_000) { start.find("Log in") != null }
        assertFalse(start.app.middleLayer.userService.userState.isLoggedIn)
    }

    /** The sports page shown asks a player who lets the app use the camera for a file, as an upload field does. */
    private fun askForAFile() {
        shadowOf(start.app).grantPermissions(Manifest.permission.CAMERA)
        // as on a device, the shared pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath())
        val page = start.webViews(start.shown<KambiSportsWrapperFragment>().single().requireView()).single()
        shadowOf(page).webChromeClient.onShowFileChooser(page, {}, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        })
        start.settle(quietMillis = 2_000)
    }

    @Test
    fun theVerticalTabBarGoesBetweenTheCasinoAndTheSportsbook() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("base_config.json") {
                getAsJsonObject("menu_config").add("tabbar:vertical_tab_bar", JsonParser.parseString("""{"string:menu_mode": "tab_menu",
                    "parent_style": {}, "menu_content": {
                    "menu_item:casino": {"id": "casino", "button_action:button_": {"string:text": "Casino", "action:action": {"string:type": "Home"}}},
                    "menu_item:sports": {"id": "sports", "button_action:button_": {"string:text": "Sports", "action:action": {"string:type": "OpenSportsWrapper"}}}}}"""))
                getAsJsonObject("lobby_layout_content").getAsJsonArray("array:sections").asList()
                    .add(0, JsonParser.parseString("""{"string:type": "vertical_bar"}"""))
            }
        })
        start.toLobby()
        start.tap("Sports", quietMillis = 5_000) { start.shown<KambiSportsWrapperFragment>().isNotEmpty() }
        assertTrue(start.shown<KambiSportsWrapperFragment>().isNotEmpty())

        // once its page is ready, the sportsbook's own bar takes the player back to the casino
        start.page("htcmd:sportsbookReady")
        start.tap("Casino", quietMillis = 5_000)
        assertEquals("casino", start.shown<Fragment>().last().takeIf { it is MainScreenFragment }?.tag)
    }

    @Test
    fun theLicenseesSportsNoticeShowsOnceWhenALoggedInPlayerFirstEntersSports() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("license_dialog", """{"enabled":true}""") })
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Sports", quietMillis = 5_000) { start.find("Betting is licensed separately.") != null }
        start.tap("OK", quietMillis = 3_000)
        assertNull(start.find("Betting is licensed separately."))

        // the player leaves for the promotions, then comes back
        start.tap("Promotions", quietMillis = 3_000)
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Sports", quietMillis = 5_000)
        assertNull(start.find("Betting is licensed separately."))
    }

    @Test
    fun aLoggedInPlayersLocationIsCheckedBeforeTheSportsPageOpens() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.editJson("base_config.json") {
                getAsJsonObject("regulations").getAsJsonObject("COM")
                    .add("velvetec", JsonParser.parseString("""{"enabled":true,"check_on_login":true,"check_on_sports_page":true}"""))
            }
        })
        start.toLobby()
        start.logIn()
        start.tap("Menu", quietMillis = 3_000)
        var checked = false
        start.tap("Sports", quietMillis = 10_000) {
            checked = checked || start.shown<VelveTecDialog>().isNotEmpty()
            checked && start.shown<VelveTecDialog>().isEmpty()
        }

        // the platform passed the check: the next one is due when it said
        assertTrue(checked && start.app.middleLayer.velveTecHelper.nextGeolocationCheckTime > System.currentTimeMillis())
        val page = start.webViews(start.shown<KambiSportsWrapperFragment>().single().requireView()).firstOrNull()?.url
        assertTrue(page.toString(), page!!.startsWith("http://127.0.0.1:18180/pages/sports.html"))
    }

    @Test
    fun chatOpensTheSupportChatsPage() {
        fromMenu("Chat")

        val page = start.webViews(start.shown<ExternalPageFragment>().single().requireView()).firstOrNull()?.url
        assertTrue(page.toString(), page!!.startsWith("http://127.0.0.1:18180/pages/chat.html"))
    }

    /** Forgot password from the menu, its form filled in with player1's user name and date of birth and [email]. */
    private fun forgotPasswordFilledIn(email: String) {
        fromMenu("Forgot password")
        start.shown<ForgotPasswordFragment>().single().requireView().apply {
            findViewById<EditText>(R.id.username_field).setText("player1")
            findViewById<EditText>(R.id.date_of_birth_field).setText("1990-01-01")
            findViewById<EditText>(R.id.email_field).setText(email)
        }
    }

    @Test
    fun forgotPasswordAsksThePlatformForANewOneAndCloses() {
        forgotPasswordFilledIn("player1@example.com")
        start.tap("Next", quietMillis = 5_000) { start.shown<ForgotPasswordFragment>().isEmpty() }

        assertTrue(start.shown<ForgotPasswordFragment>().isEmpty())
    }

    @Test
    fun forgotPasswordWithoutAnEmailSaysSoAndStays() {
        forgotPasswordFilledIn("")
        start.tap("Next", quietMillis = 3_000)

        assertTrue(start.texts().toString(), start.find("Enter your email.") != null)
        // what the player typed stays readable
        assertTrue(start.texts().toString(), start.find("player1") != null)
        assertTrue(start.shown<ForgotPasswordFragment>().isNotEmpty())
        assertEquals(emptyList<String>(), keysShown())
    }

    @Test
    fun aForgottenUserNameIsSentOnlyForAPlayersDateOfBirthAndEmail() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("restore_username", """{"enabled":true}""") })
        fromMenu("Forgot password")
        val form = start.shown<ForgotPasswordFragment>().single().requireView()
        form.findViewById<EditText>(R.id.restore_username_date_of_birth_field).setText("1990-01-01")
        form.findViewById<EditText>(R.id.restore_username_email_field).setText("someone@example.com")
        start.tap("Send my user name", quietMillis = 3_000)
        assertTrue(start.texts().toString(), start.texts().any { it.endsWith("No player has this date of birth and email.") })

        form.findViewById<EditText>(R.id.restore_username_email_field).setText("player1@example.com")
        start.tap("Send my user name", quietMillis = 3_000) { start.find("Your user name is on its way to your email.") != null }
        start.tap("OK", quietMillis = 3_000) { start.shown<ForgotPasswordFragment>().isEmpty() }
        assertTrue(start.shown<ForgotPasswordFragment>().isEmpty())
    }

    @Test
    fun manageGamesListsTheDownloadedGamesAndRemovesTheSelectedOnes() {
        start.toLobby()
        start.tap("Fruits", quietMillis = 10_000) { it is GameDetailsActivity }
        start.tap("Download", quietMillis = 30_000) { start.find("Play") != null }
        (start.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        start.settle(quietMillis = 3_000)
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Manage games", quietMillis = 5_000)

        val list = start.shown<GameManagementManualFragment>().single().requireView()
        assertTrue(start.texts(list).toString(), "Fruits" in start.texts(list))

        // the player ticks the game's row and removes it
        val box = list.findViewById<View>(R.id.game_select_checkbox)
        assertTrue(box.isShown && box.width > 0)
        box.performClick()
        start.tap("Remove selected", quietMillis = 5_000)
        assertFalse(start.texts(list).toString(), "Fruits" in start.texts(list))
        assertEquals(GameState.Non, start.app.middleLayer.gameLayer.getGameState(start.app.middleLayer.gamesRepository.getGame("fruits")!!))
    }

    @Test
    fun moreAppsListsTheLicenseesAppsAndOpensAnInstalledOne() {
        val poker = ComponentName("com.example.poker", "com.example.poker.MainActivity")
        shadowOf(start.app.packageManager).apply {
            addActivityIfNotPresent(poker)
            addIntentFilterForActivity(poker, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        fromMenu("More apps")
        start.tap("Example Poker")

        assertEquals(poker, start.handedOn.single().component)
    }
}
