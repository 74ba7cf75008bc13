package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The servers of the licensee's environment.
 */
data class LicenseeEnvironmentConfig(
    @SerializedName("casino_name") val casinoName: String = "",
    /** An http(s) URL, or a host reached over TCP on [frontEndPort]. */
    @SerializedName("front_end_server") val frontEndServer: String? = null,
    @SerializedName("front_end_port") val frontEndPort: Int? = null,
    @SerializedName("games_cdn_path") val gamesCdnPath: String = "",
    @SerializedName("games_assets_cdn_path") val gamesAssetsCdnPath: String = "",
    @SerializedName("bingo_domain") val bingoDomain: String = "",
    @SerializedName("clear_local_storage") val clearLocalStorage: Boolean = false
)
