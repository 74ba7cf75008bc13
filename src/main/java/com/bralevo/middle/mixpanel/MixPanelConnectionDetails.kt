package com.bralevo.middle.mixpanel

import com.google.gson.annotations.SerializedName

data class MixPanelConnectionDetails(
    @SerializedName("app") val app: String,
    @SerializedName("endpoint") val endpoint: String?,
    @SerializedName("result") val result: Boolean,
    @SerializedName("time") val time: Long?,
    @SerializedName("http_status") val httpStatus: Long?,
    @SerializedName("target_host") val targetHost: String?,
    @SerializedName("target_ip") val targetIp: String?,
    @SerializedName("target_service") val targetService: String?,
    @SerializedName("token") val appToken: String,
)
