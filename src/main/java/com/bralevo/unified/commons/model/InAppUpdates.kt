package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * The app versions the licensee requires: a version code below [minVersionCode] must update,
 * one below [latestVersionCode] may. 0 sets no bound.
 */
data class InAppUpdates(
    @SerializedName("min_version_code") val minVersionCode: Long = 0,
    @SerializedName("latest_version_code") val latestVersionCode: Long = 0
)
