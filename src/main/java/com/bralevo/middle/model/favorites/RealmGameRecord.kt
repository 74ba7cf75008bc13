package com.bralevo.middle.model.favorites

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The stored form of a [GameRecord]: one row per game.
 */
open class RealmGameRecord(
        @PrimaryKey var gameId: String? = null,
        var isFavorite: Boolean = false,
        var lastPlayedDate: Long = 0,
        var betsPerLine: String? = null,
        var favoritesChangeDate: Long = 0) : RealmObject()
