package com.bralevo.unified.promotions.tabs

import com.bralevo.unified.header.HeaderPresenter

/**
 * The promotions screen's presenter: the header's part; the tabs build themselves.
 */
class PromotionTabsPresenter(view: PromotionTabsContract.View, navigator: PromotionTabsContract.Navigator) :
    HeaderPresenter<PromotionTabsContract.View, PromotionTabsContract.Navigator>(view, navigator), PromotionTabsContract.Presenter
