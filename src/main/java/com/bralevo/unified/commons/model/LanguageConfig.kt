package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

data class LanguageConfig(
    @SerializedName("default_language") val defaultLanguage: String? = null,
    @SerializedName("supported_languages") val supportedLanguages: List<String> = emptyList()
)
