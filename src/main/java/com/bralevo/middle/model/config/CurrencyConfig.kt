package com.bralevo.middle.model.config

import com.bralevo.unified.commons.model.CurrencyFormat
import com.google.gson.annotations.SerializedName
import kotlin.math.absoluteValue

/**
 * The sign and format of each currency, by currency id (e.g. "EUR"). An unlisted currency is
 * written with its id as sign, in the default format.
 */
class CurrencyConfig(
    @SerializedName("currencies") val currencies: Map<String, Currency> = emptyMap()
) {

    data class Currency(
        @SerializedName("sign") val sign: String? = null,
        @SerializedName("format") val format: CurrencyFormat? = null
    )

    fun getCurrencySign(currencyId: String): String = currencies[currencyId]?.sign ?: currencyId

    fun getCurrencyFormat(currencyId: String): CurrencyFormat =
        currencies[currencyId]?.format ?: CurrencyFormat()

    /**
     * [cents] of the currency as text, e.g. 123456 EUR as "€1,234.56" or, with the sign after the
     * amount and a space, "1.234,56 €". A negative amount starts with "-".
     */
    fun formatMoney(cents: Long, currencyId: String): String {
        val format = getCurrencyFormat(currencyId)
        val sign = getCurrencySign(currencyId)
        var divisor = 1L
        repeat(format.fractionDigits) { divisor *= 10 }
        val amount = cents.absoluteValue
        val whole = (amount / divisor).toString().reversed().chunked(3)
            .map { it.reversed() }.reversed().joinToString(format.groupingSeparator)
        val fraction = (amount % divisor).toString().padStart(format.fractionDigits, '0')
        val number = if (format.fractionDigits > 0) whole + format.decimalSeparator + fraction else whole
        val space = if (format.isSymbolSeparatedWithSpace) " " else ""
        val text = if (format.isSymbolPrefix) "$sign$space$number" else "$number$space$sign"
        return if (cents < 0) "-$text" else text
    }
}
