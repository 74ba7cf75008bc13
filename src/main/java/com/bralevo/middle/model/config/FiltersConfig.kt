package com.bralevo.middle.model.config

import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.unified.commons.model.OrderedJSONObject
import com.google.gson.annotations.SerializedName

/**
 * The rules the game list may be sorted by, in the order the sorting dialog offers them.
 */
class FiltersConfig(
    @SerializedName("sorting_rules") val sortingRules: OrderedJSONObject<ContentRule>? = null
)
