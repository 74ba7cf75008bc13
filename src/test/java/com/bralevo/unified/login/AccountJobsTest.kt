package com.bralevo.unified.login

import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralevo.unified.AppStart
import com.bralevo.unified.AppStart.Companion.editJson
import com.bralevo.unified.AppStart.Companion.licenseeSettings
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport
import com.bralevo.unified.dialogs.balancepopup.BalancePopupDialog
import com.bralevo.unified.login.autologin.AutoLoginFragment
import com.bralevo.unified.login.changepassword.ChangePasswordFragment
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment
import com.bralevo.unified.login.weblogin.WebLoginFragment
import com.google.gson.JsonParser
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The player's account jobs as a player runs them: from the launcher, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private var start = AppStart()

    @After
    fun tearDown() = start.close()

    @Test
    fun theLoginPageLogsThePlayerInAndTheHeaderOffersTheCashier() {
        start.toLobby()
        start.logIn()

        assertEquals(MainActivity::class.java, start.activity.javaClass)
        assertTrue(start.texts().toString(), "Deposit" in start.texts())
        assertFalse(start.texts().toString(), "Log in" in start.texts())
    }

    @Test
    fun theHeadersDepositOpensTheCashiersPage() {
        start.toLobby()
        start.logIn()
        start.tap("Deposit", quietMillis = 5_000)

        val url = start.shownPageUrl()
        assertTrue(url, url.orEmpty().contains("/pages/deposit.html"))
    }

    @Test
    fun withTheNativeCashierSubmenuTheHeadersDepositListsTheCashiersPagesAndOpensTheOneTaken() {
        start.close()
        start = AppStart(AppStart.configWith { folder ->
            folder.licenseeSettings("native_cashier_submenu_enabled", true)
            folder.editJson("base_config.json") {
                getAsJsonObject("menu_config").add("menu:cashier_submenu", JsonParser.parseString("""{"menu_content": {"menu_item:withdraw":
                    {"id": "withdraw", "button_action:button_": {"string:text": "Withdraw", "action:action": {"string:type": "OpenUrl", "string:url": "withdraw"}}}}}"""))
            }
        })
        start.toLobby()
        start.logIn()
        start.tap("Deposit", quietMillis = 3_000) { start.find("Withdraw") != null }

        start.tap("Withdraw", quietMillis = 5_000)

        val url = start.shownPageUrl()
        assertTrue(url, url.orEmpty().contains("/pages/withdraw.html"))
    }

    @Test
    fun theHeadersMyAccountOpensTheAccountsMenuWhoseAddFundsOpensTheCashiersPage() {
        start.toLobby()
        start.logIn()
        start.tap("My account", quietMillis = 3_000)
        start.tap("Add funds", quietMillis = 5_000)

        val url = start.shownPageUrl()
        assertTrue(url, url.orEmpty().contains("/pages/deposit.html"))
    }

    @Test
    fun theAccountsMenuKeepsItsItemsWhenThePlayerTurnsTheDevice() {
        start.toLobby()
        start.logIn()
        start.tap("My account", quietMillis = 3_000)

        start.recreate()

        assertNotNull(start.find("Add funds"))
    }

    @Test
    fun aLoggedInPlayerIsToldAtEachIntervalHowLongTheyHavePlayedAndMayLogOut() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("reality_check", """{"interval_minutes":1}""") })
        start.toLobby()
        start.logIn()
        // a minute of play on the device's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        start.settle(quietMillis = 2_000) { start.find("You have played for 1 minutes.") != null }
        start.tap("Cancel", quietMillis = 10_000) { start.find("Log in") != null }

        assertTrue(start.texts().toString(), start.find("Log in") != null)
    }

    /** A logged-in player whom the platform (licensee `phone_verification_enabled`) asks for the code it texted. */
    private fun askedToConfirmThePhone() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("phone_verification_enabled", true) })
        start.toLobby()
        start.logIn()
        start.platform!!.sendPhoneVerification("+15550001234", "4711")
        start.settle(quietMillis = 3_000) { start.find("Confirm your phone") != null }
    }

    @Test
    fun aPlayerThePlatformAsksToConfirmTheirPhoneGoesOnWithTheTextedCode() {
        askedToConfirmThePhone()
        assertTrue(start.texts().toString(), start.find("Enter the code we texted to +*******1234.") != null)

        start.window.findViewById<EditText>(R.id.input_code).setText("1111")
        start.tap("Continue", quietMillis = 3_000) { start.find("Wrong code") != null }
        assertTrue(start.texts().toString(), start.find("Wrong code") != null)

        start.window.findViewById<EditText>(R.id.input_code).setText("4711")
        start.tap("Continue", quietMillis = 5_000) { start.find("Confirm your phone") == null }
        assertFalse(start.texts().toString(), start.find("Confirm your phone") != null)
        assertTrue(start.texts().toString(), start.find("Deposit") != null)
    }

    @Test
    fun theLicenseesAfterLoginMessageShowsOnceThePlayerLogsIn() {
        start.close()
        start = AppStart(AppStart.configWith { it.licenseeSettings("after_login_popup_enabled", true) })
        start.toLobby()
        start.logIn { start.find("Remember to take breaks.") != null }
        assertTrue(start.texts().toString(), start.find("Remember to take breaks.") != null)

        start.tap("OK", quietMillis = 3_000) { it is MainActivity && start.find("Deposit") != null }
        assertTrue(start.texts().toString(), start.find("Deposit") != null)
    }

    @Test
    fun aPlayerWhoCancelsThePhoneCheckIsLoggedOut() {
        askedToConfirmThePhone()

        start.tap("Cancel", quietMillis = 5_000) { start.find("Log in") != null }

        assertFalse(start.app.middleLayer.userService.userState.isLoggedIn)
        assertTrue(start.texts().toString(), start.find("Log in") != null)
    }

    @Test
    fun theHeadersJoinOpensTheRegistrationPageWhoseNewAccountIsLoggedIn() {
        start.toLobby()
        start.tap("Join", quietMillis = 5_000)
        assertTrue(start.shownPageUrl().orEmpty().contains("/pages/registration.html"))
        start.page("htcmd:registersuccess?username=player1&password=Secret-1", quietMillis = 30_000) {
            start.app.middleLayer.userService.userState.isLoggedIn && start.shown<AutoLoginFragment>().isEmpty()
        }
        // the page shows its own confirmation; the player goes on to the lobby
        start.tap("Lobby", quietMillis = 5_000) { it is MainActivity && start.find("Deposit") != null }

        assertTrue(start.texts().toString(), start.find("Deposit") != null)
    }

    @Test
    fun theHeadersBalanceShowsThePlatformsBalanceAndOpensItsPopup() {
        start.toLobby()
        start.logIn()
        start.settle(quietMillis = 3_000) { start.activity.findViewById<TextView>(R.id.btn_balance).text.isNotEmpty() }
        val balance = start.activity.findViewById<TextView>(R.id.btn_balance).text.toString()
        assertTrue(balance, balance.contains("2,500.00"))
        start.tap(balance, quietMillis = 3_000)

        val popups = (start.activity as FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<BalancePopupDialog>()
        assertEquals(1, popups.size)
        assertTrue(start.texts().toString(), balance in start.texts())
    }

    @Test
    fun termsThePlatformAsksForAreShownAtLoginAndAcceptingThemLogsThePlayerIn() {
        start.toLobby()
        start.tap("Log in", quietMillis = 3_000)
        start.page("htcmd:pageloaded")
        start.page("htcmd:login?username=player3&password=Secret-3", quietMillis = 10_000)
        // The terms' dialog shows once its page has a height, which Robolectric's web view never gets: its parts are
        // read and its button pressed as they stand.
        val terms = ShadowDialog.getLatestDialog()
        assertEquals("Terms and conditions", terms.findViewById<TextView>(R.id.title_textview).text.toString())
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.content_webview)).lastLoadedUrl.endsWith("/pages/terms.html"))

        terms.findViewById<TextView>(R.id.positive_button).performClick()
        start.settle(quietMillis = 30_000) { it is MainActivity && start.find("Deposit") != null }
        assertTrue(start.texts().toString(), "Deposit" in start.texts())
    }

    @Test
    fun aPasswordThePlatformIssuedIsChangedAtTheFirstLoginWithIt() {
        start.toLobby()
        start.tap("Menu", quietMillis = 3_000)
        start.tap("Forgot password", quietMillis = 5_000)
        start.shown<ForgotPasswordFragment>().single().requireView().apply {
            findViewById<EditText>(R.id.username_field).setText("player1")
            findViewById<EditText>(R.id.date_of_birth_field).setText("1990-01-01")
            findViewById<EditText>(R.id.email_field).setText("player1@example.com")
        }
        start.tap("Next", quietMillis = 5_000) { start.shown<ForgotPasswordFragment>().isEmpty() }
        // the platform sends the new password to the player; the app keeps it too
        val issued = start.app.middleLayer.repository.userInfo.loginCredentials.password
        start.tap("Log in", quietMillis = 3_000)
        start.page("htcmd:pageloaded")
        start.page("htcmd:login?username=player1&password=$issued", quietMillis = 10_000) { start.shown<ChangePasswordFragment>().isNotEmpty() }

        start.shown<ChangePasswordFragment>().single().requireView().apply {
            findViewById<EditText>(R.id.old_password_field).setText(issued)
            findViewById<EditText>(R.id.new_password_field).setText("Changed-1")
            findViewById<EditText>(R.id.confirm_password_field).setText("Changed-1")
        }
        start.tap("Change password", quietMillis = 30_000) { it is MainActivity && start.find("Deposit") != null }

        assertTrue(start.texts().toString(), start.activity is MainActivity && "Deposit" in start.texts())
    }

    @Test
    fun aSelfExcludedPlayerIsToldSoInItsOwnAlertAndStaysLoggedOut() {
        start.toLobby()
        start.tap("Log in", quietMillis = 3_000)
        start.page("htcmd:pageloaded")
        start.page("htcmd:login?username=player4&password=Secret-4", quietMillis = 10_000) { start.find("You have excluded yourself from gambling.") != null }

        val alerts = start.shown<WebLoginFragment>().single().childFragmentManager
        assertTrue(start.texts().toString(), "You have excluded yourself from gambling." in start.texts())
        // the self-exclusion alert, not the one a failed login shows
        assertTrue(alerts.fragments.any { it is AlertDialogFragmentSupport && it.tag == null })
        assertEquals(null, alerts.findFragmentByTag(WebLoginFragment.ERROR_DIALOG))
        assertFalse(start.app.middleLayer.userService.userState.isLoggedIn)
    }
}
