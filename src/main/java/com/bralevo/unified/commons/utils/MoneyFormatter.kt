package com.bralevo.unified.commons.utils

/**
 * Writes an amount of the player's currency, given in cents, as text.
 */
interface MoneyFormatter {
    fun formatMoney(cents: Long): String
}
