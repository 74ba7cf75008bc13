/*
 * Orders game records by favoritesChangeDate from latest to earliest, because compareValues
 * receives o2 before o1.
 */
package com.bralevo.middle.data.games

import com.bralevo.middle.model.favorites.GameRecord

import kotlin.comparisons.compareValues

internal class FavoritesDescendingComparator : Comparator<GameRecord> {
    override fun compare(o1: GameRecord, o2: GameRecord): Int =
            compareValues(o2.favoritesChangeDate, o1.favoritesChangeDate)
}
