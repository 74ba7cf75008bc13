package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The config an installer app hands over when it starts the lobby (the "configJson" extra).
 */
data class InstallerConfig(
    @SerializedName("data") val data: Data? = null
) {
    data class Data(
        @SerializedName("lobbyLogoURL") val lobbyLogoURL: String? = null,
        /** Super domains, joined as the stored domain list is. */
        @SerializedName("domainsList") val domainsList: String? = null
    )
}
