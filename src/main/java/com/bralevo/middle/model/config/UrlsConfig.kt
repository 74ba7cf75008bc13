package com.bralevo.middle.model.config

import android.net.Uri
import com.google.gson.annotations.SerializedName

/**
 * The licensee's page URLs and how the app treats them.
 */
class UrlsConfig(
    @SerializedName("urls_mapping") val urlsMapping: UrlsMapping = UrlsMapping(),
    @SerializedName("command_mapping") val commandMappingConfig: CommandMappingConfig = CommandMappingConfig(),
    /** Page types that games may not navigate to. */
    @SerializedName("no_navigation_urls") val noNavigationUrls: List<String>? = null,
    /** Query parameters every opened page gets. */
    @SerializedName("required_params") val requiredParams: Map<String, String> = emptyMap()
) {

    /**
     * Adds the required parameters that [url] does not carry yet; those it carries keep their
     * values.
     */
    fun addRequiredParams(url: String): String {
        val uri = Uri.parse(url)
        val missing = requiredParams.filterKeys { uri.getQueryParameter(it) == null }
        if (missing.isEmpty()) return url
        return uri.buildUpon().apply {
            missing.forEach { (name, value) -> appendQueryParameter(name, value) }
        }.build().toString()
    }
}
