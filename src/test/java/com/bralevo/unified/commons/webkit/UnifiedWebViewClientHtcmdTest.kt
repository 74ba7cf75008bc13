package com.bralevo.unified.commons.webkit

import android.content.Context
import android.os.Looper
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.middle.model.config.UrlsConfig
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnifiedWebViewClientHtcmdTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val urlsConfig = Gson().fromJson(
        """{"command_mapping": {"default": {"https://casino\\.test/cashier(\\?.*)?": "openDeposit"}}}""",
        UrlsConfig::class.java
    )
    private val client = UnifiedWebViewClient(Html5HtcmdConfigUrlAdapter(urlsConfig.commandMappingConfig.get()), false)
    private val received = mutableListOf<Htcmd>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun htcmdAndMappedUrlsReachTheirHandlers() {
        client.registerHtcmdCommandHandler("login") { received += it }
        client.registerHtcmdCommandHandler("openDeposit") { received += it }

        assertTrue(client.shouldOverrideUrl(context, "htcmd:login?username=ann%20lee&stayOnPage=1"))
        assertTrue(client.shouldOverrideUrl(context, "https://casino.test/cashier?amount=10"))
        assertFalse(client.shouldOverrideUrl(context, "https://casino.test/promotions"))
        idle()

        assertEquals(
            listOf(
                Htcmd("login", mapOf("username" to "ann lee", "stayOnPage" to "1")),
                Htcmd("openDeposit", mapOf("amount" to "10"))
            ),
            received
        )
        assertTrue(received[0].isStayOnPage)
    }

    @Test
    fun commandsWaitWhileTheAppIsInBackground() {
        client.registerHtcmdCommandHandler("goToLobby") { received += it }
        client.commandManager.appInBackground = true

        client.onHtcmd("htcmd:goToLobby")
        idle()
        assertEquals(emptyList<Htcmd>(), received)

        client.commandManager.appInBackground = false
        client.commandManager.processPendingCommands()
        idle()
        assertEquals(listOf(Htcmd("goToLobby")), received)
    }
}
