package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * How the last login time from the server is read ([responseTimeFormat] in [responseTimeZone])
 * and shown in the header ([headerTimeFormat]).
 */
data class LastLogin(
    @SerializedName("header_time_format") val headerTimeFormat: String = "dd/MM/yyyy HH:mm",
    @SerializedName("response_time_format") val responseTimeFormat: String = "yyyy-MM-dd HH:mm:ss",
    @SerializedName("response_time_zone") val responseTimeZone: String = "UTC"
)
