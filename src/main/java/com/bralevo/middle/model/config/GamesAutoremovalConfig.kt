package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The defaults of the settings that remove games left unplayed for a period.
 */
data class GamesAutoremovalConfig(
    /** The period, as the setting stores it. */
    @SerializedName("default_value") val defaultValue: Int = 0,
    @SerializedName("default_status") val defaultStatus: Boolean = false
)
