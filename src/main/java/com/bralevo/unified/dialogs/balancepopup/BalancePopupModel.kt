package com.bralevo.unified.dialogs.balancepopup

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.unified.commons.model.UserState
import kotlinx.coroutines.flow.Flow

/**
 * The balances the popup lists, and the game suite's (KRise) balance and shop.
 */
class BalancePopupModel(private val middle: MiddleLayer) {

    val userStateFlow: Flow<UserState> get() = middle.userService.userStateFlow

    val isKriseEnabled: Boolean get() = middle.repository.licenseeSettings.isKriseEnabled

    /** The KRise balance arrives with the other balances. */
    fun requestKRiseBalance() = SuiteHelper.makeBalanceRequest(middle.network)

    suspend fun getKRiseShopUrl(): String = SuiteHelper.replacePlaceholders(middle.getUrls.getUrl(SuiteHelper.BALANCE_TYPE))
}
