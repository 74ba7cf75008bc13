package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName

/**
 * A button: background images and label colors per state, and its icons.
 */
open class ButtonStyle : TextStyle() {
    @SerializedName("image:button_image")
    var buttonImage: String? = null

    @SerializedName("image:button_image_pressed")
    var buttonImagePressed: String? = null

    @SerializedName("image:button_image_selected")
    var buttonImageSelected: String? = null

    @SerializedName("image:button_image_activated")
    var buttonImageActivated: String? = null

    @SerializedName("image:button_image_disabled")
    var buttonImageDisabled: String? = null

    @SerializedName("image:button_left_icon")
    var buttonLeftIcon: String? = null

    @SerializedName("image:button_left_icon_selected")
    var buttonLeftIconSelected: String? = null

    @SerializedName("image:button_right_icon")
    var buttonRightIcon: String? = null

    @SerializedName("color:button_font_color_highlighted")
    var buttonFontColorHighlighted: String? = null

    @SerializedName("color:button_font_color_disabled")
    var buttonFontColorDisabled: String? = null

    @SerializedName("color:label_color_pressed")
    var labelColorPressed: String? = null

    @SerializedName("color:label_color_activated")
    var labelColorActivated: String? = null

    @SerializedName("color:label_link_color")
    var labelLinkColor: String? = null

    @SerializedName("boolean:no_elevation")
    var isNoElevation: Boolean? = false
}
