package com.bralevo.unified.commons.model.velvetec

import com.google.gson.annotations.SerializedName

/**
 * The geolocation check of a regulation: whether and when it runs, and what goes with it.
 */
data class VelveTecConfig(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("check_on_login") val isCheckOnLogin: Boolean = false,
    @SerializedName("check_on_sports_page") val isCheckOnSportsPage: Boolean = false,
    @SerializedName("block_sports_page_if_check_failed") val blockSportsPageIfCheckFailed: Boolean = false,
    /** Seconds a check may take. */
    @SerializedName("timeout_interval") val timeoutInterval: Long = 60,
    @SerializedName("show_bluetooth_warning") val showBluetoothWarining: Boolean = false,
    /** Sent with every check as the geolocation request's custom fields. */
    @SerializedName("custom_parameters") val velveTecCustomParameters: Map<String, String>? = null
)
