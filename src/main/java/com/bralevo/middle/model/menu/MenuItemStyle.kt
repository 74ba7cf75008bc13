package com.bralevo.middle.model.menu

import com.bralevo.middle.model.config.lobby.style.Style

/**
 * A part of a menu item (its button, image view or view), with its own text and action.
 */
class MenuItemStyle : Style()
