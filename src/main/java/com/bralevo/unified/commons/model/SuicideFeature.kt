package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * When enabled and the app at [googleStorePackageName] is installed, this app starts it and
 * removes itself.
 */
data class SuicideFeature(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("google_store_package_name") val googleStorePackageName: String = ""
)
