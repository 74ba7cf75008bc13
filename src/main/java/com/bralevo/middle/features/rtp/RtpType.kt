package com.bralevo.middle.features.rtp

import com.google.gson.annotations.SerializedName

/**
 * Where a game's RTP comes from; CONFIG reads it from the game content config's RTP tables.
 */
enum class RtpType {
    @SerializedName("config")
    CONFIG
}
