package com.bralevo.unified.promotions.tabs

import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.view.tab.ScrollableUp

/**
 * The promotions screen: its tabs (the promotions list, an external page) as the config orders them.
 */
interface PromotionTabsContract {

    /** The screen scrolls its shown tab up when asked, as a tab of another tabbed screen. */
    interface View : ScrollableUp

    interface Presenter : HeaderContract.Presenter

    interface Navigator : HeaderContract.Navigator {
        fun handlePromotionClick(promotionItem: PromotionItem)

        fun openUrlWithMode(url: String)
    }
}
