package com.bralevo.middle.data.games

import com.bralevo.middle.model.favorites.FavoriteAction
import com.bralevo.middle.model.favorites.GameRecord
import com.bralevo.middle.model.favorites.RealmGameRecord
import com.bralevo.unified.commons.model.GameInfo
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Favourites and recently played games, one [RealmGameRecord] per game in the default Realm.
 * Favourite changes the server has not received yet are kept as [FavoriteAction]s, the latest per
 * game, until they are removed.
 */
class GamesDatabase {

    private val favoriteActions = LinkedHashMap<String, FavoriteAction>()

    private val favorites by lazy { MutableStateFlow(readFavorites()) }

    /**
     * The favourite records, again after every change.
     */
    val favoritesFlow: Flow<List<GameRecord>>
        get() = favorites

    val favoritesCount: Int
        get() = readFavorites().size

    fun isFavorite(gameId: String): Boolean = Realm.getDefaultInstance().use { realm ->
        realm.where(RealmGameRecord::class.java).equalTo(GAME_ID, gameId).findFirst()?.isFavorite ?: false
    }

    suspend fun addFavoriteAction(gameId: String, isFavorite: Boolean): FavoriteAction {
        update(gameId) {
            it.isFavorite = isFavorite
            it.favoritesChangeDate = System.currentTimeMillis()
        }
        return FavoriteAction(gameId, isFavorite).also { synchronized(favoriteActions) { favoriteActions[gameId] = it } }
    }

    suspend fun getFavoriteActions(): List<FavoriteAction> = synchronized(favoriteActions) { favoriteActions.values.toList() }

    suspend fun removeFavoriteActions(games: List<String>) {
        synchronized(favoriteActions) { favoriteActions.keys.removeAll(games.toSet()) }
    }

    /**
     * The server's list decides which games are favourites, except games with a change not sent
     * yet. A game newly favourited this way counts as changed now.
     */
    suspend fun mergeWithFavoritesFromServer(games: List<String>) {
        val pending = synchronized(favoriteActions) { favoriteActions.keys.toSet() }
        val known = readRecords().mapNotNull { it.gameId }
        (known + games).distinct().filter { it !in pending }.forEach { gameId ->
            val isFavorite = gameId in games
            update(gameId) {
                if (it.isFavorite != isFavorite) {
                    it.isFavorite = isFavorite
                    it.favoritesChangeDate = System.currentTimeMillis()
                }
            }
        }
    }

    suspend fun removeLastPlayedDate(gameInfo: GameInfo) {
        update(gameInfo.id) { it.lastPlayedDate = 0 }
    }

    suspend fun saveLastPlayedDate(gameInfo: GameInfo, time: Long) {
        update(gameInfo.id) { it.lastPlayedDate = time }
    }

    /**
     * Games with a saved last-played date, the latest first.
     */
    suspend fun getRecentlyPlayed(): List<GameRecord> = withContext(Dispatchers.IO) {
        readRecords().filter { it.lastPlayedDate > 0 }.sortedByDescending { it.lastPlayedDate }
    }

    private fun readRecords(): List<GameRecord> = Realm.getDefaultInstance().use { realm ->
        realm.where(RealmGameRecord::class.java).findAll().map(::GameRecord)
    }

    private fun readFavorites(): List<GameRecord> = readRecords().filter { it.isFavorite }

    private suspend fun update(gameId: String, change: (RealmGameRecord) -> Unit) = withContext(Dispatchers.IO) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val record = it.where(RealmGameRecord::class.java).equalTo(GAME_ID, gameId).findFirst()
                    ?: RealmGameRecord(gameId)
                change(record)
                it.copyToRealmOrUpdate(record)
            }
        }
        favorites.value = readFavorites()
    }

    private companion object {
        const val GAME_ID = "gameId"
    }
}
