package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class RealityCheckConfig(
    @SerializedName("in_game_enabled") val isInGameEnabled: Boolean = false,
    /** How often the lobby reminds a logged-in player how long they have played; 0 for never. */
    @SerializedName("interval_minutes") val intervalMinutes: Int = 0
)
