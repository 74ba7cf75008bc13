package com.bralevo.unified.commons.balancescope

import com.bralevo.middle.features.fragmentscope.FragmentScopeHelper
import com.bralevo.unified.commons.fragmentscope.FragmentScope

/**
 * The balance scope the header shows: that of the lobby part the player entered last, named as
 * the scope in lower case ("casino", "sports"; "not_specified" before any). The config's
 * `balance_scopes` and `balances_configs.balances` are keyed by it.
 */
object BalanceScopeHelper {
    val currentBalanceScope: String
        get() = (FragmentScopeHelper.getLastScope() ?: FragmentScope.NOT_SPECIFIED).name.lowercase()
}
