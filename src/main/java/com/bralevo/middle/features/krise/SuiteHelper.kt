package com.bralevo.middle.features.krise

import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.middle.userservice.UserService
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.utils.Logger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The game suite (KRise): its map and shop pages, which talk to the app by post messages, the
 * player's KRise balance, and the suite's games the player left pending.
 */
object SuiteHelper {
    const val BALANCE_TYPE = "krise"
    const val MAP_PAGE = "gamesuitemap"
    const val SHOP_PAGE = "gamesuiteshop"
    private const val TAG = "SuiteHelper"

    private var userStateFlow: StateFlow<UserState>? = null
    private var nextPage = SHOP_PAGE
    private var pendingGames: List<String> = emptyList()

    /** The suite page shown last, if any. */
    var lastVisitedPage: String? = null
        private set

    /** "real" for a logged-in player, else "fun". */
    val mode: String
        get() = if (userStateFlow?.value?.isLoggedIn == true) "real" else "fun"

    fun setUserStateFlow(flow: StateFlow<UserState>) {
        userStateFlow = flow
    }

    /** Asks UMS for the player's KRise balance; it comes with the other balances. */
    fun makeBalanceRequest(network: Network) {
        network.networkManager.getServiceImplementation(IAuthenticationService::class.java)
            .getDynamicBalances(listOf(BALANCE_TYPE))
    }

    /** The next suite page to open is the map. */
    fun toMapPage(): SuiteHelper = apply { nextPage = MAP_PAGE }

    /** Fills a suite page's {krise_mode} and {krise_page}; the shop unless [toMapPage] came first. */
    fun replacePlaceholders(url: String): String {
        val page = nextPage
        nextPage = SHOP_PAGE
        if (!url.contains(PLACEHOLDER_MODE) && !url.contains(PLACEHOLDER_PAGE)) return url
        lastVisitedPage = page
        return url.replace(PLACEHOLDER_MODE, mode).replace(PLACEHOLDER_PAGE, page)
    }

    /** The suite's games the player left pending, of those the lobby offers. */
    fun getKRisePendingGames(middleLayer: IMiddleLayer): BrokenGamesInfo =
        if (!middleLayer.repository.licenseeSettings.isKriseEnabled) BrokenGamesInfo()
        else BrokenGamesInfo(pendingGames.filter { middleLayer.gamesRepository.getGame(it) != null })

    private const val PLACEHOLDER_MODE = "{krise_mode}"
    private const val PLACEHOLDER_PAGE = "{krise_page}"

    /**
     * Answers a suite page's post messages, {"action": ...}: "getBalance" and "getMode" are
     * answered through [makeRequest] (the balances again on each change), "openGame" opens a game
     * the lobby offers, "pendingGames" tells which games the player left pending, "close" closes
     * the page.
     */
    abstract class RequestConsumer(
        private val userService: UserService,
        private val gamesRepository: GamesRepository,
        scope: CoroutineScope
    ) {
        private val gson = Gson()
        private var balancesAsked = false

        init {
            userService.userStateFlow
                .onEach { if (balancesAsked) sendBalances(it) }
                .catch { Logger.e(TAG, it) }
                .launchIn(scope)
        }

        abstract fun makeRequest(request: String)

        abstract fun close()

        abstract fun openGame(gameId: String)

        fun consumeRequest(message: String) {
            val request = try {
                gson.fromJson(message, JsonObject::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: return
            when (request.get("action")?.asString) {
                "getBalance" -> {
                    balancesAsked = true
                    sendBalances(userService.userState)
                }
                "getMode" -> makeRequest(gson.toJson(mapOf("action" to "mode", "mode" to mode)))
                "openGame" -> request.get("gameId")?.asString
                    ?.takeIf { gamesRepository.getGame(it) != null }
                    ?.let(::openGame)
                "pendingGames" -> pendingGames = request.getAsJsonArray("games")?.map { it.asString }.orEmpty()
                "close" -> close()
            }
        }

        private fun sendBalances(state: UserState) {
            makeRequest(gson.toJson(mapOf("action" to "balance", "balances" to state.buttonBalances)))
        }
    }
}
