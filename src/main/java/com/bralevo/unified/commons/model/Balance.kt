package com.bralevo.unified.commons.model

/**
 * One row of the balance popup: a balance type, its I18N name and its amount as text.
 */
data class Balance(
    val balanceType: String,
    val name: String,
    val formattedValue: String,
    val showMore: Boolean = false
)
