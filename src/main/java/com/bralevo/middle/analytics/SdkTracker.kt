package com.bralevo.middle.analytics

import com.bralevo.middle.model.sdk.ParamValue
import com.bralevo.stubs.analytics.AnalyticsSdk

/** Hands events to one configured analytics SDK, their parameters as text. */
class SdkTracker(private val sdk: AnalyticsSdk) : Tracker {

    override fun sendEvent(name: String, event: TrackerEvent) {
        sdk.logEvent(name, event.params.mapValues { (_, param) -> (param as? ParamValue)?.value ?: param.toString() })
    }

    override fun updateWithTrackerData(data: TrackerData) {
        sdk.userId = data.cId
    }

    override fun onLogout() {
        sdk.userId = null
    }
}
