package com.bralevo.middle.model.config.lobby

import com.bralevo.middle.model.config.lobby.style.Style

/**
 * The styles of the lobby's screens, dialogs and footer, under "type:name" keys (e.g.
 * "screen_login:login"); the shared style holds the values they have in common.
 */
class LobbyCommonStyles : LinkedHashMap<String, Style>() {
    val sharedStyle: Style?
        get() = get(SHARED_STYLE)

    val footer: Style?
        get() = get(FOOTER_STYLE)

    fun getConfigStyle(@ConfigType configType: String?): Style? = get(configType)

    fun requireConfigStyle(@ConfigType configType: String?): Style =
        getConfigStyle(configType) ?: throw IllegalStateException("No common style $configType")

    /** A key of these styles, "type:name". */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ConfigType

    companion object {
        const val SHARED_STYLE = "shared:shared"
        const val FOOTER_STYLE = "footer:footer"
    }
}
