package com.bralevo.middle.analytics

import android.content.Context
import android.content.Intent
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.data.Repository
import com.bralevo.middle.model.sdk.EventParam
import com.bralevo.middle.model.sdk.ParamValue
import com.bralevo.middle.settings.Settings
import com.bralevo.stubs.analytics.AnalyticsSdk
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.utils.Logger

/**
 * Sends each event to every tracker of the licensee's SDK config (licensee_sdk), its parameters
 * being the event's placeholders (without braces) and fields. Events sent before [init], or while
 * events are held ([saveEvents]), wait and go out in order later.
 */
class AnalyticsImpl(
    context: Context,
    settings: Settings,
    private val repository: Repository
) : Analytics {

    /** The middle layer builds it with itself, for the configuration it holds. */
    constructor(context: Context, settings: Settings, middleLayer: IMiddleLayer) : this(context, settings, middleLayer.repository)

    private var trackers: List<Tracker> = emptyList()
    private var isInitialized = false
    private var isHolding = false
    private val pendingEvents = mutableListOf<AnalyticsEvent>()
    private val eventStartTimes = HashMap<String, Long>()
    private var customerId: String? = null

    override var lastTaggedScreen: Analytics.TaggedScreen? = null
        private set

    override val tracker: Tracker = object : Tracker {
        override fun sendEvent(name: String, event: TrackerEvent) = trackers.forEach { it.sendEvent(name, event) }

        override fun updateWithTrackerData(data: TrackerData) {
            customerId = data.cId
            trackers.forEach { it.updateWithTrackerData(data) }
        }

        override fun onLogout() {
            customerId = null
            trackers.forEach { it.onLogout() }
        }
    }

    @Synchronized
    override fun init(intent: Intent?) {
        trackers = repository.sdkConfig?.values.orEmpty().map { sdk ->
            SdkTracker(AnalyticsSdk.getInstance(sdk.name).also { it.appId = sdk.id })
        }
        isInitialized = true
        if (!isHolding) sendPendingEvents()
    }

    @Synchronized
    override fun sendEvent(event: AnalyticsEvent) {
        if (!isInitialized || isHolding) {
            pendingEvents += event
            return
        }
        val params = LinkedHashMap<String, EventParam>()
        event.placeholders.forEach { (key, value) -> params[key.removePrefix("{").removeSuffix("}")] = ParamValue(value) }
        event.fields.forEach { (key, value) -> params[key] = ParamValue(value) }
        tracker.sendEvent(event.name, TrackerEvent(params))
    }

    override fun trySendEvent(event: AnalyticsEvent) {
        try {
            sendEvent(event)
        } catch (e: Exception) {
            Logger.e("AnalyticsImpl", e, "Event ${event.name} not sent")
        }
    }

    @Synchronized
    override fun saveEventStartTime(name: String, time: Long) {
        eventStartTimes[name] = time
    }

    @Synchronized
    override fun removeEventStartTime(name: String): Long? = eventStartTimes.remove(name)

    override fun tagScreen(event: AnalyticsEvent) {
        lastTaggedScreen = Analytics.TaggedScreen(event.name)
        sendEvent(event)
    }

    override fun sendUrlEvent(urlId: String, url: String) {
        sendEvent(Events.just("url_opened").withPlaceholder("{urlId}", urlId).withPlaceholder("{url}", url))
    }

    override fun replaceUrlParameters(urlId: String?, url: String): String =
        url.replace("{cId}", customerId.orEmpty())

    override fun getSpecificDataToInjectToWebView(urlId: String): String =
        customerId?.let { "window.cId = '$it';" }.orEmpty()

    @Synchronized
    override fun saveEvents() {
        isHolding = true
    }

    @Synchronized
    override fun sendPendingEvents() {
        isHolding = false
        if (!isInitialized) return
        val events = pendingEvents.toList()
        pendingEvents.clear()
        events.forEach { sendEvent(it) }
    }
}
