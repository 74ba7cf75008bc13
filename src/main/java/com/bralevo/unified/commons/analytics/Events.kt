package com.bralevo.unified.commons.analytics

object Events {

    fun just(name: String): AnalyticsEvent = AnalyticsEvent(name)

    /** The event of a screen shown, named after the screen. */
    fun screen(name: String): AnalyticsEvent = AnalyticsEvent(name)

    /**
     * The last step of an event that began at startTime (epoch ms): it carries that time and the
     * milliseconds since. A null startTime (no start was saved) carries neither.
     */
    fun multiStepEvent(name: String, startTime: Long?): AnalyticsEvent = AnalyticsEvent(name).apply {
        if (startTime != null) {
            withPlaceholder("{startTime}", startTime.toString())
            withPlaceholder("{duration}", (System.currentTimeMillis() - startTime).toString())
        }
    }
}
