package com.bralevo.middle.model.config.lobby

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.config.lobby.style.Style

/**
 * A filter or sorting rule of the lobby's game list: its id, its title (text, an I18N key) and
 * the look of its button, merged over the common button style.
 */
open class ContentRule : Style() {
    @SerializedName("string:id")
    var id: String? = null
}
