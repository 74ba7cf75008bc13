package com.bralevo.middle.userservice

import com.bralevo.core.client.api.IEventHandler
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.Repository
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetDynamicBalancesResponse
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.commons.model.BalanceState
import com.bralevo.unified.commons.model.NetPosition
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.corouatines.onNext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Keeps the player's balances (cents by balance type) from the UMS balance answers and shows them
 * as the header button, the popup header (both by balance scope) and the popup's list.
 */
class BalanceManager(private val repository: Repository, analytics: Analytics) {
    private val amounts = ConcurrentHashMap<String, Long>()
    private var currencyId = ""

    val balanceStateSharedFlow = MutableSharedFlow<Unit>()
    val totalBalanceSharedFlow = MutableSharedFlow<Long>(replay = 1)
    val gameBalanceStateSharedFlow = MutableSharedFlow<BalanceState>()
    private val netPositionFlow = MutableSharedFlow<NetPosition>()

    private val balancesHandler = IEventHandler<UMSGW_GetDynamicBalancesResponse> { response ->
        response.balances.forEach { balance ->
            balance.amount?.let { amounts[balance.balanceType] = it }
            if (balance.currency.isNotEmpty()) currencyId = balance.currency
        }
        amounts[repository.licenseeSettings.defaultBalanceType]?.let { totalBalanceSharedFlow.onNext(it) }
        gameBalanceStateSharedFlow.onNext(BalanceState())
        balanceStateSharedFlow.onNext(Unit)
    }

    /** The balance of each scope's balance type, by scope. */
    val buttonBalances: Map<String, String>
        get() = repository.licenseeSettings.balanceScopes.mapNotNull { (scope, type) ->
            amounts[type]?.let { scope to formatMoney(it) }
        }.toMap()

    val popUpHeaderBalances: Map<String, String>
        get() = buttonBalances

    /** One row per configured expanded balance that the server reported. */
    val splitBalances: List<Balance>
        get() = repository.licenseeSettings.getBalances().mapNotNull { (type, name) ->
            amounts[type]?.let { Balance(type, I18N[name], formatMoney(it)) }
        }

    fun formatMoney(cents: Long): String =
        repository.currencyConfig.formatMoney(cents, currencyId.ifEmpty { repository.userInfo.balanceInfo.currencyId })

    fun getNetPositionFlow(): Flow<NetPosition> = netPositionFlow

    fun subscribe(networkManager: NCNetworkManager) {
        networkManager.registerEventHandler(balancesHandler, UMSGW_GetDynamicBalancesResponse::class.java)
    }

    /** While no player is logged in, the default balance is the licensee's demo balance. */
    fun setDemoBalances() {
        if (repository.userInfo.isLoggedIn) return
        amounts[repository.licenseeSettings.defaultBalanceType] = repository.licenseeSettings.demoMode.balance
        totalBalanceSharedFlow.onNext(repository.licenseeSettings.demoMode.balance)
        balanceStateSharedFlow.onNext(Unit)
    }

    fun onLogout() {
        amounts.clear()
        currencyId = ""
        balanceStateSharedFlow.onNext(Unit)
    }
}
