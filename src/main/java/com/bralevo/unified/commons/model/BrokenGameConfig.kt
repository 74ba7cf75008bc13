package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class BrokenGameConfig(
    @SerializedName("broken_game_version") val brokenGameVersion: String? = null
)
