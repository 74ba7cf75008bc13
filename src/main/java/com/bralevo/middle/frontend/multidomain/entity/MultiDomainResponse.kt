package com.bralevo.middle.frontend.multidomain.entity

import com.google.gson.annotations.SerializedName

/** The super domains the front-end server gives, in the order they are to be tried. */
class MultiDomainResponse(
    @SerializedName("correlationId") val correlationId: String = "",
    @SerializedName("data") val data: Data = Data()
) {
    class Data(
        @SerializedName("superDomains") val superDomains: List<String> = emptyList()
    )
}
