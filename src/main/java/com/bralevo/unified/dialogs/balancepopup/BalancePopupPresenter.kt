package com.bralevo.unified.dialogs.balancepopup

import com.bralevo.middle.features.krise.SuiteHelper
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Shows the player's balances while the popup is on screen, with the KRise balance as a row that
 * opens the suite's shop; the popup closes when the player logs out.
 */
class BalancePopupPresenter(
    private val view: BalancePopupContract.View,
    private val model: BalancePopupModel,
    private val navigator: BalancePopupContract.Navigator,
    private val scope: CoroutineScope
) : BalancePopupContract.Presenter {
    private var subscription: Job? = null

    override fun onViewCreated() {
        subscription?.cancelSafely()
        subscription = model.userStateFlow
            .onEach { state ->
                if (!state.isLoggedIn) {
                    view.dismissView()
                    return@onEach
                }
                view.showUserBalance(state)
                if (model.isKriseEnabled) {
                    state.splitBalances.find { it.balanceType == SuiteHelper.BALANCE_TYPE }
                        ?.let { view.showKingdomRiseView(it.copy(showMore = true)) }
                }
            }
            .launchIn(scope)
        if (model.isKriseEnabled) model.requestKRiseBalance()
    }

    override fun onViewDestroyed() {
        subscription?.cancelSafely()
        subscription = null
    }

    override fun navigateToKRiseShop() {
        scope.launch {
            runCatching { model.getKRiseShopUrl() }
                .onSuccess { url ->
                    navigator.openUrlInWebView(url, false)
                    view.dismissView()
                }
                .onFailure { Logger.e(it) }
        }
    }
}
