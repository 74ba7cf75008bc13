package com.bralevo.middle.lobby.model.promotions

import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import com.google.gson.annotations.SerializedName

/** A promotion as a banner section's list gives it. */
data class Promotion(
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("filter") override var filter: Filter? = null
) : PromotionItem, FilteredItem
