package com.bralevo.middle.lobby.model.promotions

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.menu.ActionType

/**
 * A promotion of the lobby's banners and promotions screen: its texts (keys of the translations),
 * image, the action a tap starts with its data, and the style of its row.
 */
interface PromotionItem {
    val name: String
    val description: String
    val image: String
    val isPinned: Boolean
    val action: ActionType?
    val actionData: PromotionActionData?
    val actionButtonText: String?
    val moreInfoText: String?
    val style: Style?
}
