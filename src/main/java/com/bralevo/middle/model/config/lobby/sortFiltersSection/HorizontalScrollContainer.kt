package com.bralevo.middle.model.config.lobby.sortFiltersSection

/**
 * Keeps the scroll position of the category strip across rebinds.
 */
class HorizontalScrollContainer {
    var scrolledX: Int = 0
}
