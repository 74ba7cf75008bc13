package com.bralevo.middle.frontend.entity

import com.google.gson.annotations.SerializedName

/** What the front-end server is asked at start: [data] carries the messages it answers. */
class BootstrapRequest(
    @SerializedName("correlationId") val correlationId: String = "",
    @SerializedName("data") val data: BootstrapData = BootstrapData()
)
