package com.bralevo.middle.model.config.filters

/**
 * How games are filtered in the lobby, by the game content config's "filter_mode".
 */
enum class FilterMode(val value: String) {
    FILTERS("filters"),
    SORT_FILTERS("sort_filters")
}
