package com.bralevo.middle.analytics.statistics

import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.analytics.Events

/** Tags each opened screen, and sends a session's start and its end with its length. */
class StatisticsImpl(
    settings: Settings,
    private val analytics: Analytics
) : Statistics {

    override fun onScreenOpened(screenName: String, subScreenName: String?) {
        analytics.tagScreen(Events.screen(screenName).withPlaceholder("{subScreen}", subScreenName))
    }

    override fun onSessionStart(loginName: String) {
        analytics.saveEventStartTime(SESSION, System.currentTimeMillis())
        analytics.sendEvent(Events.just("session_start").withPlaceholder("{loginName}", loginName))
    }

    override fun onSessionEnd() {
        analytics.sendEvent(Events.multiStepEvent("session_end", analytics.removeEventStartTime(SESSION)))
    }

    private companion object {
        const val SESSION = "session"
    }
}
