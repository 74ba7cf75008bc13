package com.bralevo.middle.meters

import com.bralevo.middle.analytics.Analytics
import com.bralevo.unified.commons.analytics.Events

/**
 * Counts the lobby's uses through the analytics events.
 */
class MetersController(private val analytics: Analytics) {

    /** One view of the lobby, counted when it is launched. */
    fun sendViewMeter() = analytics.sendEvent(Events.just("meter_view"))
}
