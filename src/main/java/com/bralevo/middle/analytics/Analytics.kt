package com.bralevo.middle.analytics

import com.bralevo.unified.commons.analytics.SimpleAnalytics

/**
 * The middle layer's analytics service (the members the network and user service call).
 */
interface Analytics : SimpleAnalytics {

    /** The start time saved for a multi-step event, forgotten as it is read; null when none was saved. */
    fun removeEventStartTime(name: String): Long?
}
