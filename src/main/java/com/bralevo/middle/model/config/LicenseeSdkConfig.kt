package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The outside SDKs the licensee uses, by key.
 */
class LicenseeSdkConfig : HashMap<String, LicenseeSdkConfig.Sdk>() {

    data class Sdk(
        @SerializedName("name") val name: String = "",
        @SerializedName("id") val id: String = "",
        @SerializedName("requires_push_permission") val requiresPushPermission: Boolean = false
    )
}
