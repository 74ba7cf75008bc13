/*
 * Holds a server timestamp, its time zone and an offset, defaulting to zero or empty.
 */
package com.bralevo.unified.commons.model.servertime

data class ServerTimeOffsetInfo(
    val offsetFromCurrentTimezone: Long = 0,
    val serverTimeZone: String = "",
    val serverTimestamp: Long = 0
)
