package com.bralevo.middle.location

/**
 * Finds out, once at start, where the device is.
 */
interface LocationService {
    /** The country of the defined location (ISO code), or null when it is not known. */
    val countryCode: String?

    /** Why the location could not be defined, or null. */
    val locationError: Throwable?

    suspend fun defineLocation()
}
