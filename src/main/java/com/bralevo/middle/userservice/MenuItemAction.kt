package com.bralevo.middle.userservice

/** After login, the menu item with [menuItemId] is opened. */
class MenuItemAction(val menuItemId: String) : AfterLoginAction
