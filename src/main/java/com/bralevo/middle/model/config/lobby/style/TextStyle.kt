package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName

/**
 * A label or text field: its text (an I18N key), font, colors and alignment.
 */
open class TextStyle : BackgroundStyle() {
    @SerializedName("string:text")
    var text: String? = null

    @SerializedName("color:text_color")
    var textColor: String? = null

    @SerializedName("font:font")
    var font: FontStyle? = null

    @SerializedName("boolean:text_all_caps")
    var isTextAllCaps: Boolean? = false

    @SerializedName("boolean:text_bold")
    var isTextBold: Boolean? = false

    @SerializedName("boolean:text_underline")
    var isTextUnderline: Boolean? = false

    @SerializedName("alignment:text_alignment")
    var textAlignment: Alignment? = null

    @SerializedName("color:text_background")
    var textBackground: String? = null

    @SerializedName("color:text_field_hint_color")
    var textFieldHintColor: String? = null

    @SerializedName("string:text_field_input_type")
    var textFieldInputType: String? = null

    @SerializedName("boolean:text_field_secured")
    var isTextFieldSecured: Boolean? = false

    @SerializedName("image:text_field_image_left")
    var textFieldImageLeft: String? = null
}
