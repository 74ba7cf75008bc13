package com.bralevo.unified.promotions

import com.bralevo.middle.lobby.model.promotions.PromotionItem

/** What a promotion row of the promotions screen reports to the screen. */
interface PromotionsCallback {
    fun onBannerClicked(promotionItem: PromotionItem)

    fun onMoreInfoClicked(url: String)
}
