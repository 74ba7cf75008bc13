package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The error config that the external JSON may bring, handled once the configs are loaded: the
 * error screen to show instead of the lobby ([errorCode], a DynamicErrorManager.Bet365ErrorCodes
 * name) and the page where the player gets the app that mends it.
 */
class ErrorConfig(
    @SerializedName("error_code") val errorCode: String? = null,
    @SerializedName("update_url") val updateUrl: String = ""
)
