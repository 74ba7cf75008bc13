package com.bralevo.unified.multiple

import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.UserInfo
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MultipleGamesPresenterTest {
    private val calls = mutableListOf<String>()
    private val scope = CoroutineScope(Dispatchers.Unconfined + Job())
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MultipleGamesContract.View::class.java)) { _, method, args ->
        calls += when (method.name) {
            "showBrokenGamesDialog" -> "brokenGames " + (args[0] as BrokenGames).games
            "openGame" -> "openGame " + (args[0] as GameInfo).id
            else -> method.name
        }
        null
    } as MultipleGamesContract.View

    @Test
    fun unfinishedGamesAreOfferedOnceBeforeTheGameOpens() = runBlocking {
        val presenter = presenter(isRealMode = true, BrokenGames(listOf("slot", "roulette")))
        presenter.onCreate()
        settle()
        // the game being opened is not offered
        assertEquals(listOf("brokenGames [roulette]"), calls)
        presenter.processBrokenGameLater()
        // coming back from the game details: neither offered again nor opened twice
        presenter.checkPendingGames()
        settle()
        assertEquals(listOf("brokenGames [roulette]", "openGame slot"), calls)
    }

    @Test
    fun forcedUnfinishedGamesCloseTheGameWhenPutOff() = runBlocking {
        val presenter = presenter(isRealMode = true, BrokenGames(listOf("roulette"), isForce = true))
        presenter.onCreate()
        settle()
        presenter.processBrokenGameLater()
        assertEquals(listOf("brokenGames [roulette]", "closeForceFromView"), calls)
    }

    @Test
    fun aDemoGameOpensWithoutOfferingUnfinishedGames() = runBlocking {
        presenter(isRealMode = false, BrokenGames(listOf("roulette"))).onCreate()
        settle()
        assertEquals(listOf("openGame slot"), calls)
    }

    private suspend fun settle() = scope.coroutineContext.job.children.toList().forEach { it.join() }

    private fun presenter(isRealMode: Boolean, unfinished: BrokenGamesInfo): MultipleGamesPresenter {
        val gameService = object : UserGameService {
            override var isRealMode = isRealMode
            override fun gameModeFlow(): Flow<Boolean> = emptyFlow()
            override suspend fun getBrokenGames(force: Boolean) = unfinished
            override fun getFilteredBrokenGames(brokenGamesInfo: BrokenGamesInfo) = brokenGamesInfo
        }
        val userInfo = UserInfo().apply { isLoggedIn = true }
        val lobby = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GamesLobbyInterface::class.java)) { _, method, _ ->
            when (method.name) {
                "getUserInfo" -> userInfo
                "getUserGameService" -> gameService
                else -> null
            }
        } as GamesLobbyInterface
        val model = MultipleGamesModel(isRealMode, GameInfo(id = "slot"), isSkipBrokenGameCheck = false, isSkipKriseCheck = false)
        return MultipleGamesPresenter(view, model, lobby, scope)
    }
}
