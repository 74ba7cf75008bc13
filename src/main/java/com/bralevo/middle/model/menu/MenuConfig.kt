package com.bralevo.middle.model.menu

import com.google.gson.annotations.SerializedName

/**
 * The lobby's menus: the bottom tab bar, the vertical tab bar, the main menu, the cashier
 * submenu and the in-game menu's top row and middle grid.
 */
class MenuConfig {
    @SerializedName("tabbar:tab_bar")
    var tabBarMenuStyle: MenuStyle? = null

    @SerializedName("tabbar:vertical_tab_bar")
    var verticalTabBarMenuStyle: MenuStyle? = null

    @SerializedName("menu:lobby_menu")
    var lobbyMenuStyle: MenuStyle? = null

    @SerializedName("menu:cashier_submenu")
    var cashierSubmenuStyle: MenuStyle? = null

    @SerializedName("menu:game_menu_top")
    var gameMenuTopStyle: MenuStyle? = null

    @SerializedName("menu:game_menu_middle")
    var gameMenuMiddleStyle: MenuStyle? = null
}
