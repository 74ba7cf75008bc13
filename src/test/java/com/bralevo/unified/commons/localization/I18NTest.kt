package com.bralevo.unified.commons.localization

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class I18NTest {

    @Test
    fun configuredTextsAndTheCallersDefault() {
        I18N.setTexts(
            "en",
            mapOf(
                "LOBBY_POPUP_OK" to "OK",
                "LOBBY_RATE_US" to "Rate [appName]",
                "LOBBY_CLICK_TO" to "Click to %s"
            )
        )
        I18N.setLambdaForReplacePlaceholder("[appName]") { "Lobby" }

        assertEquals("OK", I18N["LOBBY_POPUP_OK"])
        assertEquals("Rate Lobby", I18N.get("LOBBY_RATE_US"))
        assertEquals("Click to open", I18N.getFormatted("LOBBY_CLICK_TO", "open"))
        assertEquals("LOBBY_MISSING", I18N.get("LOBBY_MISSING"))
        assertEquals("", I18N[null])
        assertNull(I18N.get().getValueOrNull("LOBBY_MISSING"))
        assertEquals("en", I18N.get().currentLocale)
    }
}
