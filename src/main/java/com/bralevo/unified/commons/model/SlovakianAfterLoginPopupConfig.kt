/*
 * Gson-mapped after-login popup settings: disabled by default, continue button delay defaulting to
 * 5.
 */
package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class SlovakianAfterLoginPopupConfig(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("continue_button_delay") val continueButtonDelay: Long = 5
)
