package com.bralevo.middle.data.games

import com.bralevo.middle.model.favorites.GameRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesDescendingComparatorTest {

    @Test
    fun latestFavouriteComesFirst() {
        val older = GameRecord(gameId = "older", isFavorite = true, favoritesChangeDate = 100)
        val newer = GameRecord(gameId = "newer", isFavorite = true, favoritesChangeDate = 300)
        val middle = GameRecord(gameId = "middle", isFavorite = true, favoritesChangeDate = 200)

        val sorted = listOf(older, newer, middle).sortedWith(FavoritesDescendingComparator())

        assertEquals(listOf("newer", "middle", "older"), sorted.map { it.gameId })
    }
}
