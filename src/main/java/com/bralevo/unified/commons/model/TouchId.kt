/*
 * Gson-mapped settings: Android enable flag, do-not-show attempts count and re-authentication
 * period in seconds, defaulting to false or zero.
 */
package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class TouchId(
        @SerializedName("android_enabled") val isEnabled: Boolean = false,
        @SerializedName("do_not_show_attempts_count") val doNotShowAttemptsCount: Int = 0,
        @SerializedName("reauthentication_period_in_seconds") val reAuthenticationPeriod: Long = 0
)
