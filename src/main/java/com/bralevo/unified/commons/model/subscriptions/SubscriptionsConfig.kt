package com.bralevo.unified.commons.model.subscriptions

import com.google.gson.annotations.SerializedName

data class SubscriptionsConfig(
    @SerializedName("statistics") val statistics: Statistics = Statistics()
) {
    /**
     * The lifetime statistic types asked of the wallet service.
     */
    data class Statistics(
        @SerializedName("statistic_types") val statisticTypes: List<String> = emptyList()
    )
}
