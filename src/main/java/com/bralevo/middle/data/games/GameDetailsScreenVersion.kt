package com.bralevo.middle.data.games

/**
 * Which game details screen the lobby opens, by the content config's version number.
 */
enum class GameDetailsScreenVersion(val version: Int) {
    ONE(1),
    TWO(2)
}

/**
 * Null for a version number without a screen.
 */
fun from(version: Int): GameDetailsScreenVersion? = GameDetailsScreenVersion.values().firstOrNull { it.version == version }
