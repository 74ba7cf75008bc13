package com.bralevo.unified.dialogs.popupmessages

import com.bralevo.unified.AppStart
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The platform's messages to a logged-in player in the lobby, sent from its back office. */
@RunWith(RobolectricTestRunner::class)
class MessagesJobsTest {

    private val start = AppStart()

    @After
    fun tearDown() = start.close()

    @Test
    fun aPopUpShowsItsMessageAndItsCashierButtonOpensTheCashiersPage() {
        start.toLobby()
        start.logIn()
        start.platform!!.sendDialog("""{"dialogId":"welcome","message":"Your bonus is ready","dialogData":{"buttons":[
            {"buttonType":"actionable","buttonText":"Deposit now","buttonInput":"1",
             "action":{"type":"com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier"}}]}}""")
        start.settle()
        val message = shadowOf(start.webViews().single()).lastLoadDataWithBaseURL.data
        assertTrue(message, "Your bonus is ready" in message)

        start.tap("Deposit now", quietMillis = 5_000)

        val url = start.shownPageUrl()
        assertTrue(url, url.orEmpty().contains("/pages/deposit.html"))
    }

    @Test
    fun aToasterShowsItsMessageOverTheLobby() {
        start.toLobby()
        start.logIn()
        start.platform!!.sendToaster("""{"dialogId":"news","message":"New games this week"}""")
        start.settle()

        assertTrue(start.texts().toString(), "New games this week" in start.texts())
    }

    @Test
    fun theMessagesThePlatformHoldsShowOneAtATimeOverTheLobby() {
        start.toLobby()
        start.logIn()
        start.platform!!.sendWaitingMessage("withdrawal", "Your withdrawal is on its way")
        start.platform!!.sendWaitingMessage("documents", "Your documents were approved")
        start.settle { start.find("Your withdrawal is on its way") != null }
        assertNull(start.find("Your documents were approved"))

        start.tap("OK") { start.find("Your documents were approved") != null }

        assertNull(start.find("Your withdrawal is on its way"))
        assertTrue(start.texts().toString(), start.find("Your documents were approved") != null)
    }
}
