package com.bralevo.middle.mixpanel

import com.google.gson.annotations.SerializedName

/** A connection attempt, as Mixpanel's track call takes it: the event name and its properties. */
data class MixPanelConnectionEvent(
    @SerializedName("event") val name: String?,
    @SerializedName("properties") val details: MixPanelConnectionDetails,
)
