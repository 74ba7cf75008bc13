package com.bralevo.unified.view.bannerview

import com.bralevo.middle.lobby.model.promotions.PromotionItem

/** What a banner section reports to the screen that shows it. */
interface BannerViewListener {
    fun bannerSelected(promotionItem: PromotionItem)

    fun onMoreInfoClicked(url: String)

    /** The section's "more" button, which opens the promotions screen. */
    fun promotionsMoreButtonClicked()
}
