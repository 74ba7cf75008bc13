package com.bralevo.middle.model.menu

/**
 * Which users see a menu item.
 */
enum class MenuVisibility {
    ALL,
    LOGGED_IN,
    LOGGED_OUT,
}

/** The visibility a menu item's "string:visibility" names, ignoring case; ALL for any other. */
fun String.from(): MenuVisibility =
    MenuVisibility.values().firstOrNull { it.name.equals(this, ignoreCase = true) } ?: MenuVisibility.ALL
