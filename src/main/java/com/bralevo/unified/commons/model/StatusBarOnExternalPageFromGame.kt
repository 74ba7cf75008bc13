package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class StatusBarOnExternalPageFromGame(
    @SerializedName("hide_time_status_bar") val hideTimeStatusBar: Boolean = false,
    @SerializedName("show_clock") val showClock: Boolean = false
)
