package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/** Whether leaderboards are offered, and in HTML5 games too. */
data class LeaderBoardsConfig(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("html5_enabled") val isHtml5Enabled: Boolean = false
)
