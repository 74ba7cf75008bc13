package com.bralevo.middle.model.config.lobby

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.config.lobby.style.Style

/**
 * A section of the main screen: its type, the ids of its styles in the lobby styles, and whether
 * it sticks to the top when scrolled.
 */
open class Section {
    @SerializedName("string:type")
    private var type: String? = null

    @SerializedName("boolean:sticky")
    var isSticky: Boolean = false

    @SerializedName("string:style_id")
    var styleId: String? = null

    @SerializedName("string:grid_id")
    var gridId: String? = null

    @SerializedName("string:tile_id")
    var tileId: String? = null

    @SerializedName("button:button_style")
    var buttonStyle: Style = Style()

    fun getType(): String? = type
}
