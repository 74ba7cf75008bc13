package com.bralevo.middle.model.favorites

/**
 * The stored form of a [GameRecord]: one row per game.
 */
open class RealmGameRecord(
        var gameId: String? = null,
        var isFavorite: Boolean = false,
        var lastPlayedDate: Long = 0,
        var betsPerLine: String? = null,
        var favoritesChangeDate: Long = 0)
