package com.bralevo.middle.model.config.lobby

/**
 * How the game search shows its results; value is the name in the game content config.
 */
enum class SearchMode(val value: String) {
    DEFAULT("default"),
    WITH_GAMES_PREVIEW("with_games_preview"),
}
