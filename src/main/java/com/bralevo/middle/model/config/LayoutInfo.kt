package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/**
 * How game tiles are drawn before and around their icons.
 */
data class LayoutInfo(
    /** A drawable's name. */
    @SerializedName("placeholder_image") val placeholderImage: String? = null,
    @SerializedName("placeholder_bg_color") val placeholderBgColor: String? = null,
    @SerializedName("game_icon_with_bg") val isGameIconWithBg: Boolean = false,
    @SerializedName("play_icon_bottom_right") val isPlayIconBottomRight: Boolean = false
)
