package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

data class DefaultUrlsConfig(
    @SerializedName("share_path") val sharePath: String? = null
)
