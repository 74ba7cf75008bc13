package com.bralevo.unified.commons.analytics

import com.bralevo.unified.commons.ext.withCommonLaunchGamePlaceholders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EventsTest {

    @Test
    fun reloadedGameEventCarriesLaunchPlaceholdersAndTheLaterGameType() {
        // As HtmlGameFragment builds it and GamesInterface.sendReloadGameAnalytics completes it
        val event = Events.just("game_start")
            .withCommonLaunchGamePlaceholders("slot1", "slots", "slots", "", "", "game")
            .withPlaceholder("{game_type}", "html5")

        assertEquals("slot1", event.placeholders["{gameId}"])
        assertEquals("game", event.placeholders["{game_source}"])
        assertEquals("html5", event.placeholders["{game_type}"])
        assertEquals("", event.placeholders["{quickSwitchDirection}"])
    }

    @Test
    fun multiStepEventMeasuresFromItsStart() {
        val start = System.currentTimeMillis() - 1_500

        val event = Events.multiStepEvent("ogw_connection_failure", start)

        assertEquals(start.toString(), event.placeholders["{startTime}"])
        assertTrue(event.placeholders["{duration}"]!!.toLong() >= 1_500)
        assertTrue(Events.multiStepEvent("ogw_connection_failure", null).placeholders.isEmpty())
    }
}
