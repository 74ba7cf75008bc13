package com.bralevo.middle.features.promotionsscreentype

import com.google.gson.annotations.SerializedName

/**
 * The promotions screen shows only the promotions list or only the external page; without a type
 * it shows the tabs in the configured order.
 */
enum class PromotionsScreenType {
    @SerializedName("promotions")
    PROMOTIONS,

    @SerializedName("external")
    EXTERNAL
}
