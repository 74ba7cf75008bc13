package com.bralevo.middle.model.config.lobby.style

import android.graphics.drawable.GradientDrawable
import com.google.gson.annotations.SerializedName
import com.bralevo.unified.utils.extentions.parseColor

/**
 * A two-color gradient, from the start color to the end color.
 */
class GradientStyle {
    @SerializedName("color:start_color")
    var startColor: String? = null

    @SerializedName("color:end_color")
    var endColor: String? = null

    /** A colour left unset or unreadable is transparent. */
    fun createGradientDrawable(orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM) =
        GradientDrawable(orientation, intArrayOf(parseColor(startColor), parseColor(endColor)))
}
