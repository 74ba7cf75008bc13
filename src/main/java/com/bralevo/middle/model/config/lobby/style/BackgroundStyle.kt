package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName

/**
 * How a view's background is drawn: colors per state, border, gradient and rounded corners
 * (radius in dp).
 */
open class BackgroundStyle : MarginsStyle() {
    @SerializedName("color:background_color")
    var backgroundColor: String? = null

    @SerializedName("color:background_pressed_color")
    var backgroundPressedColor: String? = null

    @SerializedName("color:button_selected_color")
    var buttonSelectedColor: String? = null

    @SerializedName("color:button_color_disabled")
    var buttonColorDisabled: String? = null

    @SerializedName("color:border_color")
    var borderColor: String? = null

    @SerializedName("color:button_border_pressed_color")
    var buttonBorderPressedColor: String? = null

    @SerializedName("number:border_size")
    var borderSize: Int? = null

    @SerializedName("gradient:gradient_style")
    var gradientStyle: GradientStyle? = null

    @SerializedName("gradient:gradient_style_selected")
    var gradientStyleSelected: GradientStyle? = null

    @SerializedName("number:corner_radius")
    var cornerRadius: Int? = null

    @SerializedName("boolean:round_left_top")
    var isRoundLeftTop: Boolean? = false

    @SerializedName("boolean:round_right_top")
    var isRoundRightTop: Boolean? = false

    @SerializedName("boolean:round_right_bottom")
    var isRoundRightBottom: Boolean? = false

    @SerializedName("boolean:round_left_bottom")
    var isRoundLeftBottom: Boolean? = false

    @SerializedName("boolean:hidden")
    var isHidden: Boolean = false

    /** In dp. */
    @SerializedName("number:height")
    var height: Int? = null

    @SerializedName("string:content_description")
    var contentDescription: String? = null

    @SerializedName("string:role_description")
    var roleDescription: String? = null
}
