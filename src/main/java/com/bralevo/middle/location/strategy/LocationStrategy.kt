package com.bralevo.middle.location.strategy

import android.location.Location
import android.os.Looper

/**
 * One way of getting the device's current location.
 */
abstract class LocationStrategy {
    abstract suspend fun getLocation(looper: Looper? = null): Location
}
