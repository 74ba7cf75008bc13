package com.bralevo.unified.settings

import com.bralevo.middle.model.menu.MenuItemWrapperStyle

/** The app's settings screen, and the host that opens what it links to. */
interface SettingsContract {

    interface MenuActionHandler {
        fun handleMenuAction(menuItemStyle: MenuItemWrapperStyle, backStackName: String?)
        fun showAboutScreen()
    }
}
