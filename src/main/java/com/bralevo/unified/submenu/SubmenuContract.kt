package com.bralevo.unified.submenu

import android.os.Bundle
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/** A native menu: the items of one menu style, each firing its menu action on the host. */
interface SubmenuContract {

    interface Navigator {
        fun fireMenuAction(menuItemId: String)
        fun fireMenuAction(menuItemStyle: MenuItemWrapperStyle)
        fun handlePromotionClick(promotionItem: PromotionItem)
        fun openExternalApp(packageName: String)
        fun runGame(params: LaunchGameParams)
        fun runGameForDemo(gameInfo: GameInfo, options: Bundle?, analyticsParams: Map<String, String>?)
        fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String)
    }
}
