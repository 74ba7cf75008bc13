package com.bralevo.unified.navigation.strategy

import com.bralevo.unified.commons.menu.ActionType

/** Selects the menu's first item with [actionType] as a tap would; false when the menu has none or refuses it. */
private fun NavigationStrategy.selectMenuItemWithAction(actionType: ActionType): Boolean =
    getMenuStyle()?.menuContent?.orderedContent
        ?.find { it.getActionType() == actionType }
        ?.let { selectMenuItem(it) } ?: false

fun NavigationStrategy.selectHomeMenuItem(): Boolean = selectMenuItemWithAction(ActionType.Home)

fun NavigationStrategy.selectGameManagementMenuItem(): Boolean = selectMenuItemWithAction(ActionType.OpenGameManagement)

fun NavigationStrategy.selectMyGamesMenuItem(): Boolean = selectMenuItemWithAction(ActionType.OpenMyGames)

fun NavigationStrategy.selectPromotionsMenuItem(): Boolean = selectMenuItemWithAction(ActionType.OpenPromotions)
