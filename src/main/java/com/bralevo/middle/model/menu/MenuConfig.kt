package com.bralevo.middle.model.menu

import com.google.gson.annotations.SerializedName

/**
 * The lobby's menus: the bottom tab bar, the vertical tab bar, the main menu and the cashier
 * submenu.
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
}
