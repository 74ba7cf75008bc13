package com.bralevo.unified.commons.menu

/**
 * The game screen behind the in-game menu: the menu hands it the action of the item clicked.
 */
interface GameMenuCommunicator {
    fun onMenuItemClick(action: Action, name: String?)
}
