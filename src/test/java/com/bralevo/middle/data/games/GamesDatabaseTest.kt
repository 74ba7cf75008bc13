package com.bralevo.middle.data.games

import com.bralevo.middle.DBMigration
import com.bralevo.middle.model.favorites.FavoriteAction
import com.bralevo.unified.commons.model.GameInfo
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GamesDatabaseTest {

    /** As MiddleLayer.initRealm does at each start of the app. */
    private fun startApp(): GamesDatabase {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(4).migration(DBMigration()).build())
        return GamesDatabase()
    }

    private suspend fun GamesDatabase.favour(vararg gameIds: String) = gameIds.forEach {
        addFavoriteAction(it, true)
        Thread.sleep(2)
    }

    @Test
    fun favouritesSurviveARestartLatestFirst() = runBlocking {
        startApp().apply {
            favour("older", "unmarked", "newer")
            addFavoriteAction("unmarked", false)
        }

        val database = startApp()
        val favorites = database.favoritesFlow.first().sortedWith(FavoritesDescendingComparator())

        assertEquals(listOf("newer", "older"), favorites.map { it.gameId })
        assertEquals(2, database.favoritesCount)
        assertTrue(database.isFavorite("older"))
        assertFalse(database.isFavorite("unmarked"))
    }

    @Test
    fun theServersFavouritesGiveWayToChangesNotSentYet() = runBlocking {
        val database = startApp()
        database.favour("sent", "unsent")
        database.removeFavoriteActions(listOf("sent"))

        database.mergeWithFavoritesFromServer(listOf("fromServer"))

        assertEquals(listOf(FavoriteAction("unsent", true)), database.getFavoriteActions())
        assertEquals(setOf("unsent", "fromServer"), database.favoritesFlow.first().map { it.gameId }.toSet())
    }

    @Test
    fun recentlyPlayedListsTheLatestFirst() = runBlocking {
        val database = startApp()
        database.saveLastPlayedDate(GameInfo("first"), 100)
        database.saveLastPlayedDate(GameInfo("second"), 200)
        database.saveLastPlayedDate(GameInfo("removed"), 300)
        database.removeLastPlayedDate(GameInfo("removed"))

        assertEquals(listOf("second", "first"), database.getRecentlyPlayed().map { it.gameId })
    }
}
