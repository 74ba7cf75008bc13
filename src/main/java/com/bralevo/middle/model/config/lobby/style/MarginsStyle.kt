package com.bralevo.middle.model.config.lobby.style

import com.google.gson.annotations.SerializedName

/**
 * The base of every style: paddings and margins of a view, in dp; an unset side is left as the
 * layout gives it.
 */
open class MarginsStyle {
    @SerializedName("number:padding_left")
    var paddingLeft: Int? = null

    @SerializedName("number:padding_top")
    var paddingTop: Int? = null

    @SerializedName("number:padding_right")
    var paddingRight: Int? = null

    @SerializedName("number:padding_bottom")
    var paddingBottom: Int? = null

    @SerializedName("number:margin_left")
    var marginLeft: Int? = null

    @SerializedName("number:margin_top")
    var marginTop: Int? = null

    @SerializedName("number:margin_right")
    var marginRight: Int? = null

    @SerializedName("number:margin_bottom")
    var marginBottom: Int? = null
}
