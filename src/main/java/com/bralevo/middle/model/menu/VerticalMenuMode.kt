package com.bralevo.middle.model.menu

/**
 * How the vertical tab bar is drawn.
 */
enum class VerticalMenuMode {
    TAB_MENU,
    TEXT_MENU,
    BUTTON_MENU,
}

/** The mode a menu's "string:menu_mode" names, ignoring case; null for any other. */
fun String.menuMode(): VerticalMenuMode? =
    VerticalMenuMode.values().firstOrNull { it.name.equals(this, ignoreCase = true) }
