package com.bralevo.unified.commons.analytics

/** The part of the analytics service that games and screens outside the middle layer use. */
interface SimpleAnalytics {

    fun sendEvent(event: AnalyticsEvent)

    /** Remembers when a multi-step event began, for its last step to measure from. */
    fun saveEventStartTime(name: String, time: Long)

    fun tagScreen(event: AnalyticsEvent)
}
