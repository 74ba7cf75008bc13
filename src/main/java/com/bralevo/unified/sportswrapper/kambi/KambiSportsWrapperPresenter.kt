package com.bralevo.unified.sportswrapper.kambi

import androidx.lifecycle.LifecycleCoroutineScope
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.sportswrapper.BaseSportsWrapperPresenter
import com.bralevo.unified.sportswrapper.SportsWrapperContract
import com.bralevo.unified.utils.Utils

/** The sportsbook's page: the "sports" page of the URLs configuration, opened at a sub-page. */
class KambiSportsWrapperPresenter(
    middleLayer: MiddleLayer,
    view: SportsWrapperContract.View,
    navigator: SportsWrapperContract.Navigator,
    uiScope: LifecycleCoroutineScope
) : BaseSportsWrapperPresenter(middleLayer, view, navigator, uiScope) {

    /** The page's address, its {subPage} placeholder filled with [subPage] (none: the start page). */
    override suspend fun getUrl(subPage: String?): String =
        middleLayer.getUrls.getUrl(
            SPORTS_URL_ID,
            mapOf(SUB_PAGE to subPage.orEmpty()),
            Utils.clientTypeParamMap(middleLayer.repository.licenseeSettings.clientType)
        )

    companion object {
        const val SPORTS_URL_ID = "sports"
        const val SUB_PAGE = "subPage"
    }
}
