package com.bralevo.middle.model.config.promotions

import com.google.gson.annotations.SerializedName

/**
 * The promotions banner's aspect ratio per orientation; a side that is not positive leaves it to
 * the banner type's height.
 */
data class PromotionsContent(
    @SerializedName("aspect_width_portrait") val aspectWidthPortrait: Int = 0,
    @SerializedName("aspect_height_portrait") val aspectHeightPortrait: Int = 0,
    @SerializedName("aspect_width_landscape") val aspectWidthLandscape: Int = 0,
    @SerializedName("aspect_height_landscape") val aspectHeightLandscape: Int = 0
)
