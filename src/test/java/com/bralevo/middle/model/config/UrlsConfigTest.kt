package com.bralevo.middle.model.config

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlsConfigTest {

    @Test
    fun requiredParamsAreAddedWhereMissingAndKeptWherePresent() {
        val config = Gson().fromJson(
            """{"required_params": {"platform": "android", "lang": "en"}}""",
            UrlsConfig::class.java
        )

        assertEquals(
            "https://example.com/page?lang=de&platform=android",
            config.addRequiredParams("https://example.com/page?lang=de")
        )
        assertEquals(
            "https://example.com/page?platform=ios&lang=en",
            config.addRequiredParams("https://example.com/page?platform=ios&lang=en")
        )
    }
}
