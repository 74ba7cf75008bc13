package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName

/**
 * A label font: size in dp (0 keeps the view's size), a font file name from assets/fonts or
 * "system", and boldness.
 */
class FontStyle {
    @SerializedName("number:text_size")
    var textSize: Float? = 0F

    @SerializedName("string:font_name")
    var fontName: String? = null

    @SerializedName("boolean:text_bold")
    var isTextBold: Boolean? = false
}
