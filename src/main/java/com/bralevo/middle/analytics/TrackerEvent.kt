package com.bralevo.middle.analytics

import com.bralevo.middle.model.sdk.EventParam

/** An analytics event as it goes to one tracker: its parameters by name. */
class TrackerEvent(val params: Map<String, EventParam>)
