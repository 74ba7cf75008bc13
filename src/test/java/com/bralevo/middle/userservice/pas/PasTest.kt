package com.bralevo.middle.userservice.pas

import android.content.Context
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.network.DefaultNetworkConfiguration
import com.bralevo.middle.userservice.CredentialPolicy
import com.bralevo.middle.userservice.login.ChangePasswordException
import com.bralevo.stubs.platform.PlatformServer
import com.bralevo.unified.commons.model.LoginCredentials
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasTest {

    private val server = PlatformServer(PlatformServer.defaultDataFile())
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = MultiDomainImplTest.repository(context).apply {
        setConfigs(Gson().fromJson("""{"urls_config": {"urls_mapping": {"pas": "http://127.0.0.1:${server.httpPort}"}}}""", Configs::class.java))
    }
    private val noCookies = object : Cookies {
        override fun addCookieForUrlId(urlId: String?, url: String) = Unit
        override fun clear() = Unit
        override fun sync() = Unit
    }

    private fun pas() = Pas(
        noCookies, DefaultNetworkConfiguration(repository, null, context),
        MultiDomainImpl(context, repository, MultiDomainImplTest.NoAnalytics), repository, CredentialPolicy(),
        MultiDomainImplTest.NoAnalytics
    )

    @After
    fun stop() = server.close()

    private fun refusal(block: suspend () -> Unit): String? =
        assertThrows(Exception::class.java) { runBlocking { block() } }.message

    @Test
    fun aPasswordLoginOpensASessionWhoseTokensDieWithLogout() = runBlocking {
        val pas = pas()
        pas.login("player1", "Secret-1", "", "", null)
        val credentials = LoginCredentials()
        pas.getAuthTokens(credentials)
        assertTrue(credentials.casinoAuthToken.isNotEmpty() && credentials.umsAuthToken.isNotEmpty())
        assertNotEquals(pas.getCashierTempToken(), pas.getHtmlTempToken())

        pas.logout()
        assertEquals(PlatformServer.SESSION_INVALID_MESSAGE, refusal { pas.getToken() })
    }

    @Test
    fun refusalsCarryTheServersMessage() {
        val pas = pas()
        assertEquals("Invalid username or password.", refusal { pas.login("player1", "wrong", "", "", null) })
        assertEquals(PlatformServer.SESSION_INVALID_MESSAGE, refusal { pas.getAuthTokens(LoginCredentials()) })
    }

    @Test
    fun aTempTokenLogsInInsteadOfThePassword() = runBlocking {
        val first = pas()
        first.login("player1", "Secret-1", "", "", null)
        val token = first.getHtmlTempToken()

        pas().login("player1", "", token, "", null)
        assertEquals("Invalid username or password.", refusal { pas().login("player2", "", token, "", null) })
    }

    @Test
    fun cookieModeUsesTheSessionALoginLeftInTheCookies() = runBlocking {
        pas().login("player1", "Secret-1", "", "", null)
        val pas = pas()
        assertEquals(PlatformServer.SESSION_INVALID_MESSAGE, refusal { pas.getAuthTokens(LoginCredentials()) })
        pas.setLoginWithCookies(true)
        pas.getAuthTokens(LoginCredentials())
    }

    @Test
    fun aForgottenPasswordIsReplacedAndItsFirstLoginAsksForTheOneThatTakesOver() = runBlocking {
        val pas = pas()
        val newPassword = pas.forgotPassword("player2", "1990-01-01", "p2@example.com")
        assertEquals("Invalid username or password.", refusal { pas.login("player2", "Secret-2", "", "", null) })
        assertTrue(runCatching { pas.login("player2", newPassword, "", "", null) }.exceptionOrNull() is ChangePasswordException)
        pas.updatePassword(newPassword, "Changed-2")
        pas().login("player2", "Changed-2", "", "", null)
    }
}
