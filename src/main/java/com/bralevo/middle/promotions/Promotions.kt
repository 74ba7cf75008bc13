package com.bralevo.middle.promotions

import com.bralevo.middle.lobby.model.promotions.PromotionItem
import kotlinx.coroutines.flow.Flow

/**
 * The promotions the lobby shows: the banner carousels' lists, kept fresh while a banner is shown,
 * and the banner's state kept across screen rebuilds.
 */
interface Promotions {

    /** The banner's scroll state and page, kept while the lobby screen is rebuilt; null when reset. */
    var promotionCash: DataContainer?

    /** The promotions of the banner section [styleId], again each time they are refreshed. */
    fun getBannerPromotions(styleId: String): Flow<List<PromotionItem>>

    fun stopRefresher()

    /** The id of the promotions category selected, or null. */
    fun getCategorySelected(): String?
}
