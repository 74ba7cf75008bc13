package com.bralevo.middle.features.velvetec

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bralevo.unified.commons.ext.isGPSEnabled

/**
 * Tells its listener when the device's location provider is switched on or off.
 */
class GpsLocationReceiver : BroadcastReceiver() {

    var gpsLocationListener: GpsLocationListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "android.location.PROVIDERS_CHANGED") return
        if (context.isGPSEnabled()) gpsLocationListener?.onEnabled() else gpsLocationListener?.onDisabled()
    }

    interface GpsLocationListener {
        fun onEnabled()
        fun onDisabled()
    }
}
