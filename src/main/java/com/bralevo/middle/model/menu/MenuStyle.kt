package com.bralevo.middle.model.menu

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.OrderedJSONObject

/**
 * A menu: its items in the configured order under their ids, and how the bar is drawn.
 */
class MenuStyle : Style() {
    @SerializedName("menu_content")
    var menuContent: OrderedJSONObject<MenuItemWrapperStyle> = OrderedJSONObject()

    @SerializedName("boolean:sticky")
    var isSticky: Boolean? = null

    @SerializedName("color:divider_background_color")
    var dividerBackgroundColor: String? = null

    @SerializedName("boolean:flip_animation_enabled")
    var flipAnimationEnabled: Boolean = false

    /** "tab_menu", "text_menu" or "button_menu" for the vertical bar. */
    @SerializedName("string:menu_mode")
    var menuMode: String? = null

    fun getMenuItemStyleById(id: String?): MenuItemWrapperStyle? = menuContent[id]
}
