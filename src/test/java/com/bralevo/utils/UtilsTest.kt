package com.bralevo.utils

import android.os.Bundle
import com.bralevo.middle.analytics.TrackerEvent
import com.bralevo.middle.model.sdk.ParamValue
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun configAddressesResolveAgainstTheLoadPhpRoot() {
        val root = "http://127.0.0.1:8080/configs/"

        assertEquals("http://127.0.0.1:8080/configs/brand/base.json", Utils.resolveRelativePath("brand/base.json", root))
        assertEquals("https://cdn.example/base.json", Utils.resolveRelativePath("https://cdn.example/base.json", root))
        // A missing assets folder leaves "/", which gives the root itself
        assertEquals(root, Utils.resolveRelativePath("/", root))
        assertEquals("env.json", Utils.resolveRelativePath("env.json", ""))
    }

    @Test
    fun brandConfigIsMergedOverTheBaseConfig() {
        val base = JsonParser.parseString(
            """{"lobby":{"columns":3,"theme":"dark"},"languages":["en","de"],"timeout":30}"""
        ).asJsonObject
        val brand = JsonParser.parseString("""{"lobby":{"columns":4},"languages":["it"]}""").asJsonObject

        val merged = JsonMergerImpl().merge(base, brand)

        assertEquals(
            JsonParser.parseString("""{"lobby":{"columns":4,"theme":"dark"},"languages":["it"],"timeout":30}"""),
            merged
        )
        assertEquals(3, base.getAsJsonObject("lobby").get("columns").asInt)
    }

    @Test
    fun trackerParamsBecomeAMixPanelConnectionEvent() {
        val event = TrackerEvent(
            mapOf(
                "event" to ParamValue("ogw_connection"),
                "origin" to ParamValue("login"),
                "success" to ParamValue("TRUE"),
                "time" to ParamValue("1700000000000"),
                "targetHost" to ParamValue("ogw.example"),
            )
        )

        val mixPanel = event.toMixPanelConnectionEvent("token-1", "casino-1")

        assertEquals("ogw_connection", mixPanel.name)
        with(mixPanel.details) {
            assertEquals("casino-1", app)
            assertEquals("login", endpoint)
            assertEquals(true, result)
            assertEquals(1700000000000L, time)
            assertNull(httpStatus)
            assertEquals("ogw.example", targetHost)
            assertEquals("token-1", appToken)
        }
        assertFalse(TrackerEvent(emptyMap()).toMixPanelConnectionEvent("t", "c").details.result)
    }

    @Test
    fun urlParamsBundleKeepsOnlyNonEmptyTexts() {
        val params = Bundle().apply {
            putString("game_code", "slot1")
            putString("empty", "")
            putInt("count", 3)
        }

        assertEquals(mapOf("game_code" to "slot1"), params.toMap())
        assertEquals(emptyMap<String, String>(), (null as Bundle?).toMap())
    }
}
