package com.bralevo.middle.analytics

import android.content.Intent
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.SimpleAnalytics

/**
 * The middle layer's analytics service: events go to the trackers the licensee configures.
 */
interface Analytics : SimpleAnalytics {

    /** All configured trackers as one. */
    val tracker: Tracker

    /** The screen last tagged, or null before any. */
    val lastTaggedScreen: TaggedScreen?

    /** Sets up the configured trackers; events sent before this wait. */
    fun init(intent: Intent?)

    /** The start time saved for a multi-step event, forgotten as it is read; null when none was saved. */
    fun removeEventStartTime(name: String): Long?

    /** As sendEvent, but a failure is swallowed (used from crash and exit paths). */
    fun trySendEvent(event: AnalyticsEvent)

    /** Sends the event of a configured page opened. */
    fun sendUrlEvent(urlId: String, url: String)

    /** The url with the analytics placeholders ({cId}, ...) filled in. */
    fun replaceUrlParameters(urlId: String?, url: String): String

    /** A script that hands the tracker data to a page; empty when there is none. */
    fun getSpecificDataToInjectToWebView(urlId: String): String

    /** Holds the events sent from now on (the app goes to the background). */
    fun saveEvents()

    /** Sends the held events and sends straight away again. */
    fun sendPendingEvents()

    class TaggedScreen(val action: String)
}
