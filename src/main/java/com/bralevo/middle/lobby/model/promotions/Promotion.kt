package com.bralevo.middle.lobby.model.promotions

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import com.google.gson.annotations.SerializedName

/** A promotion as a banner section's list gives it. */
data class Promotion(
    @SerializedName("name") override val name: String = "",
    @SerializedName("description") override val description: String = "",
    @SerializedName("image") override val image: String = "",
    @SerializedName("is_pinned") override val isPinned: Boolean = false,
    @SerializedName("filter") override var filter: Filter? = null,
    @SerializedName("action") override val action: ActionType? = null,
    @SerializedName("action_data") override val actionData: PromotionActionData? = null,
    @SerializedName("action_button_text") override val actionButtonText: String? = null,
    @SerializedName("more_info_text") override val moreInfoText: String? = null,
    @SerializedName("style") override val style: Style? = null
) : PromotionItem, FilteredItem
