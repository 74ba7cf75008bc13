package com.bralevo.middle.lobby.model.promotions

import com.google.gson.annotations.SerializedName

/** What a promotion's action needs: the page or app package to open, the game to launch, its more-info page. */
data class PromotionActionData(
    @SerializedName("url") val url: String? = null,
    @SerializedName("more_info_url") val moreInfoUrl: String? = null,
    @SerializedName("app_package_name") val appPackageName: String? = null,
    @SerializedName("game_id") val gameId: String? = null
)
