package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class RestoreUsername(
    @SerializedName("enabled") val isEnabled: Boolean = false
)
