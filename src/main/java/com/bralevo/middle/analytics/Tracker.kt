package com.bralevo.middle.analytics

/** A destination of analytics events (an outside analytics service). */
interface Tracker {

    fun sendEvent(name: String, event: TrackerEvent)

    fun updateWithTrackerData(data: TrackerData)

    fun onLogout()
}
