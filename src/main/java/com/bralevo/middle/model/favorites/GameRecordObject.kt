/*
 * Mirrors GameRecord as a separate mutable data class with the same five fields and defaults.
 */
package com.bralevo.middle.model.favorites

data class GameRecordObject(
        var gameId: String? = null,
        var isFavorite: Boolean = false,
        var lastPlayedDate: Long = 0,
        var betsPerLine: String? = null,
        var favoritesChangeDate: Long = 0) {

    /**
     * Starts from all defaults, then overwrites each field with the GameRecord's value.
     */
    constructor(record: GameRecord) : this() {
        gameId = record.gameId
        isFavorite = record.isFavorite
        lastPlayedDate = record.lastPlayedDate
        betsPerLine = record.betsPerLine
        favoritesChangeDate = record.favoritesChangeDate
    }

}
