/*
 * Holds one game's favorite flag, last-played time, bets-per-line value and favorite-change time
 * as a mutable value.
 */
package com.bralevo.middle.model.favorites

data class GameRecord(
        var gameId: String? = null,
        var isFavorite: Boolean = false,
        var lastPlayedDate: Long = 0,
        var betsPerLine: String? = null,
        var favoritesChangeDate: Long = 0) {

    /**
     * Builds a record by reading each of the five fields of a RealmGameRecord.
     */
    constructor(gameRecord: RealmGameRecord) : this(
            gameId = gameRecord.gameId,
            isFavorite = gameRecord.isFavorite,
            lastPlayedDate = gameRecord.lastPlayedDate,
            betsPerLine = gameRecord.betsPerLine,
            favoritesChangeDate = gameRecord.favoritesChangeDate
    )

}
