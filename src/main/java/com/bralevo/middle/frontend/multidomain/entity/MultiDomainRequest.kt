package com.bralevo.middle.frontend.multidomain.entity

import com.google.gson.annotations.SerializedName

/** Asks the front-end server for the current super domains. */
class MultiDomainRequest(
    @SerializedName("correlationId") val correlationId: String = "",
    @SerializedName("data") val data: MultiDomainRequestData = MultiDomainRequestData()
)
