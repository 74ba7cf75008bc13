package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * The client type sent to the server: per scope (casino or sports) when [enabled], else
 * [defaultValue].
 */
data class ClientType(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("casino") val casinoParam: String? = null,
    @SerializedName("sports") val sportsParam: String? = null,
    @SerializedName("default") val defaultValue: String? = null
)
