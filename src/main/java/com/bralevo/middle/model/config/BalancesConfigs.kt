package com.bralevo.middle.model.config

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.OrderedJSONObject
import com.google.gson.annotations.SerializedName

/**
 * The balance popup per balance scope.
 */
class BalancesConfigs(
    @SerializedName("balances") val balances: Map<String, BalanceConfig>? = null
) {
    class BalanceConfig(
        @SerializedName("popup_style") val popUpStyle: Style? = null,
        /** The balance types the popup lists, in order. */
        @SerializedName("expanded_balance") val expandedBalance: OrderedJSONObject<String>? = null
    )
}
