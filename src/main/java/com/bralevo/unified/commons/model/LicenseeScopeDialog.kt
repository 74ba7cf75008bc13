package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class LicenseeScopeDialog(
    @SerializedName("enabled") val enabled: Boolean = false
)
