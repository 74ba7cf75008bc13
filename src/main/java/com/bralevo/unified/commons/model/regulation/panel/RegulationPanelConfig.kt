package com.bralevo.unified.commons.model.regulation.panel

import com.google.gson.annotations.SerializedName

/**
 * The in-game regulation panel: its clock (time), its session timer (timer) and the net position,
 * each switched on per game mode.
 */
data class RegulationPanelConfig(
    @SerializedName("time") val time: Time = Time(),
    @SerializedName("timer") val timer: Timer = Timer(),
    @SerializedName("net_position_enabled") val isNetPositionEnabled: Boolean = false
) {
    data class Time(
        @SerializedName("format") val format: String = "HH:mm",
        @SerializedName("game_real_enabled") val isGameRealEnabled: Boolean = false,
        @SerializedName("game_fun_enabled") val isGameFunEnabled: Boolean = false,
        @SerializedName("game_demo_enabled") val isGameDemoEnabled: Boolean = false
    )

    data class Timer(
        @SerializedName("format") val format: String = "HH:mm:ss",
        @SerializedName("game_real_enabled") val isGameRealEnabled: Boolean = false,
        @SerializedName("game_fun_enabled") val isGameFunEnabled: Boolean = false,
        @SerializedName("game_demo_enabled") val isGameDemoEnabled: Boolean = false,
        @SerializedName("game_session_real_enabled") val isGameSessionRealEnabled: Boolean = false,
        /** The session time is counted from the server's session start, not the device's. */
        @SerializedName("time_based_on_server") val isTimeBasedOnServer: Boolean = false
    )
}
