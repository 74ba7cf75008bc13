package com.bralevo.middle.model.config

import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.unified.commons.model.OrderedJSONObject
import com.google.gson.annotations.SerializedName

/**
 * The rules the game list may be sorted by, in the order the sorting dialog offers them, and the groups of rules it
 * may be filtered by, keyed by the group's title (an I18N key); a filter rule's id is the id of the category it keeps.
 */
class FiltersConfig(
    @SerializedName("sorting_rules") val sortingRules: OrderedJSONObject<ContentRule>? = null,
    @SerializedName("filtering_rules") val filteringRules: OrderedJSONObject<OrderedJSONObject<ContentRule>>? = null
)
