package com.bralevo.middle.analytics.statistics

import com.bralevo.unified.commons.analytics.SimpleStatistics

/** Screens opened and the player's sessions, as analytics events. */
interface Statistics : SimpleStatistics {

    fun onSessionStart(loginName: String)

    fun onSessionEnd()
}
