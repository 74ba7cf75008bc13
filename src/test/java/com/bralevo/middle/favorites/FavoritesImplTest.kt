package com.bralevo.middle.favorites

import com.bralevo.middle.DBMigration
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.data.games.GamesRepositoryImpl
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl
import com.bralevo.middle.frontend.multidomain.MultiDomainImplTest
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.filter.FilteredItem
import io.realm.Realm
import io.realm.RealmConfiguration
import java.lang.reflect.Proxy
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
class FavoritesImplTest {

    private object NoFilter : ContentFilter {
        override fun <T : FilteredItem> filterItem(item: T?): T? = item
        override fun <T : FilteredItem> filterItems(items: List<T>): List<T> = items
        override fun filterItems(items: List<LobbyGameInfo>, filter: GamesRepository.Filter) = items.filter(filter::isAccepted)
    }

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> throw UnsupportedOperationException() } as T

    private val context = RuntimeEnvironment.getApplication()

    private fun favorites(vararg gameIds: String): FavoritesImpl {
        Realm.init(context)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(4).migration(DBMigration()).build())
        val repository = MultiDomainImplTest.repository(context)
        val games = GamesRepositoryImpl(repository, NoFilter, MultiDomainImpl(context, repository, MultiDomainImplTest.NoAnalytics))
        val lobbyGames = gameIds.map { LobbyGameInfo.Builder(GameInfo(it)).setName(it).gameInfo }.associateBy { it.id }
        games.lobbyGamesMap = lobbyGames
        games.fullLobbyGamesMap = lobbyGames
        return FavoritesImpl(unused<Network>(), unused<UserService>(), games, MultiDomainImplTest.NoAnalytics)
    }

    @Test
    fun theLatestFavouriteComesFirstAndAnUnmarkedOneLeaves() = runBlocking {
        val favorites = favorites("older", "newer", "dropped")
        favorites.addFavorite(GameInfo("older"))
        Thread.sleep(2)
        favorites.addFavorite(GameInfo("dropped"))
        Thread.sleep(2)
        favorites.addFavorite(GameInfo("newer"))
        favorites.removeFavorite(GameInfo("dropped"))

        assertEquals(listOf("newer", "older"), favorites.getFavorites().first().map { it.id })
        assertTrue(favorites.isFavorite(GameInfo("older")))
        assertFalse(favorites.isFavorite(GameInfo("dropped")))
    }
}
