package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * The languages the player may pick from, and the app's texts in each language (by ISO code,
 * then by key).
 */
class LanguagesConfig(
    @SerializedName("languages") val languages: List<String> = emptyList(),
    @SerializedName("texts") val texts: Map<String, Map<String, String>> = emptyMap()
)
