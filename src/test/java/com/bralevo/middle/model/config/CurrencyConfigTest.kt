package com.bralevo.middle.model.config

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrencyConfigTest {

    @Test
    fun moneyTextFollowsTheCurrencysSignAndFormat() {
        val config = Gson().fromJson(
            """
            {"currencies": {
              "USD": {"sign": "$"},
              "EUR": {"sign": "€", "format": {"symbol_prefix": false, "symbol_separated_with_space": true,
                      "decimal_separator": ",", "grouping_separator": "."}},
              "JPY": {"sign": "¥", "format": {"fraction_digits": 0}}
            }}
            """.trimIndent(),
            CurrencyConfig::class.java
        )

        assertEquals("$1,234,567.05", config.formatMoney(123456705, "USD"))
        assertEquals("-$0.05", config.formatMoney(-5, "USD"))
        assertEquals("1.234,56 €", config.formatMoney(123456, "EUR"))
        assertEquals("¥1,200", config.formatMoney(1200, "JPY"))
        // An unlisted currency is written with its id, in the default format.
        assertEquals("GBP", config.getCurrencySign("GBP"))
        assertEquals("GBP1.00", config.formatMoney(100, "GBP"))
    }
}
