package com.bralevo.middle.analytics

/** What the trackers know of the player: the customer id. */
class TrackerData private constructor(val cId: String?) {

    class Builder {
        var cId: String? = null

        fun build() = TrackerData(cId)
    }
}
