/*
 * Holds the string values of one JSON config object; Gson maps the snake_case keys through
 * @SerializedName, and @Serializable gives kotlinx.serialization its own serializer.
 */
package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Only sharedBaseConfig and contentConfig default to null; assets_urls and utils are nullable but
 * must still be passed to the constructor.
 */
@Serializable
data class LoadUrls(
    @SerializedName("shared_configs")
    val sharedConfigs: String,
    @SerializedName("shared_base_config")
    val sharedBaseConfig: String? = null,
    @SerializedName("base_config")
    val baseConfig: String,
    @SerializedName("brand_configs")
    val brandConfigs: String,
    @SerializedName("env")
    val env: String,
    @SerializedName("content_config")
    val contentConfig: String? = null,
    @SerializedName("assets_urls")
    val assets_urls: String?,
    @SerializedName("utils")
    val utils: String?
)
