package com.bralevo.unified.newgamemenu

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuItemWrapperStyle

/**
 * The in-game menu: a top row and a middle grid of items, their styles, an optional footer, and the states its
 * toggle and counter items show.
 */
interface GameMenuContract {
    interface View {
        fun setMenuItemsStateProvider(provider: ItemsStateProvider)
        fun adjustAppearance()
        fun showTopMenu(topItems: List<MenuItemWrapperStyle>)
        fun showMiddleMenu(middleItems: List<MenuItemWrapperStyle>)
        fun applyMenuStyle(topMenuStyle: Style?, middleMenuStyle: Style?, noticeLabelStyle: Style?, noticeLabelBackgroundStyle: Style?)
        fun showFooter(footerStyle: Style?)
    }

    interface ItemsStateProvider {
        val leaderboardsAvailable: List<Any>
        val freeSpinsCount: Int
        val goldenChipsCount: Int
        val isSoundEnabled: Boolean
        val isLeftHandMode: Boolean
        val isServerTimeEnabled: Boolean
    }
}
