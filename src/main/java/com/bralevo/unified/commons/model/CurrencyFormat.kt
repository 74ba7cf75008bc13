package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * How amounts of one currency are written: where its sign goes and how the digits are separated.
 */
data class CurrencyFormat(
    @SerializedName("symbol_prefix") val isSymbolPrefix: Boolean = true,
    @SerializedName("symbol_separated_with_space") val isSymbolSeparatedWithSpace: Boolean = false,
    @SerializedName("decimal_separator") val decimalSeparator: String = ".",
    @SerializedName("grouping_separator") val groupingSeparator: String = ",",
    @SerializedName("fraction_digits") val fractionDigits: Int = 2
)
