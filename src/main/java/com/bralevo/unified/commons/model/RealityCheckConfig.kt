package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class RealityCheckConfig(
    @SerializedName("in_game_enabled") val isInGameEnabled: Boolean = false
)
