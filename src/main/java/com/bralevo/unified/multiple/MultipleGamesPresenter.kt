package com.bralevo.unified.multiple

import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.utils.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the screen's game once the player's unfinished games are dealt with: in real mode a
 * logged-in player is offered them first (request 51), and the game suite's pending games once
 * the game is open (request 55). After a login inside the game the same check runs before the
 * game switches to real mode.
 */
class MultipleGamesPresenter(
    private val view: MultipleGamesContract.View,
    private val model: MultipleGamesContract.Model,
    private val lobby: GamesLobbyInterface,
    private val scope: CoroutineScope,
) : MultipleGamesContract.Presenter {

    override var isOpenedGame: Boolean = false
        private set

    // Each offer is made once a screen, so "later" does not bring it back.
    private var brokenGamesOffered = false
    private var pendingGamesOffered = false
    private var brokenGamesForced = false
    private var brokenGamesFromFun = false
    private var checkJob: Job? = null

    override fun onCreate() = checkPendingGames()

    override fun checkPendingGames() = check(switchingFromFunToReal = false)

    override fun onLoggedIn() = check(switchingFromFunToReal = true)

    private fun check(switchingFromFunToReal: Boolean) {
        checkJob?.cancel()
        checkJob = scope.launch {
            val unfinished = if (model.isRealMode || switchingFromFunToReal) unfinishedGames() else null
            if (unfinished is BrokenGames && !brokenGamesOffered && !model.isSkipBrokenGameCheck) {
                brokenGamesOffered = true
                brokenGamesForced = unfinished.isForce
                brokenGamesFromFun = switchingFromFunToReal
                view.showBrokenGamesDialog(unfinished, switchingFromFunToReal)
                return@launch
            }
            if (switchingFromFunToReal) view.switchGamesToLoginState() else openGame()
            if (unfinished != null && unfinished !is BrokenGames && !pendingGamesOffered && !model.isSkipKriseCheck) {
                pendingGamesOffered = true
                view.setLoadingView(true)
                view.showKRisePendingDialog()
            }
        }
    }

    /**
     * The games other than this one that the player left unfinished: [BrokenGames] for games of
     * the lobby, a plain [BrokenGamesInfo] for the game suite's; null when there are none.
     */
    private suspend fun unfinishedGames(): BrokenGamesInfo? {
        if (!lobby.userInfo.isLoggedIn) return null
        val service = lobby.userGameService
        val info = try {
            withContext(Dispatchers.IO) { service.getBrokenGames(false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, exception = e)
            return null
        }
        val games = service.getFilteredBrokenGames(info).games
            .filterNot { it.equals(model.gameState.gameId, ignoreCase = true) }
        return when {
            games.isEmpty() -> null
            info is BrokenGames -> BrokenGames(games, info.isForce)
            else -> BrokenGamesInfo(games)
        }
    }

    private fun openGame() {
        val gameInfo = model.gameInfo ?: return
        if (isOpenedGame) return
        isOpenedGame = true
        val lobbyGameInfo = gameInfo as? LobbyGameInfo ?: LobbyGameInfo.Builder(gameInfo).gameInfo
        view.openGame(lobbyGameInfo, model.isRealMode)
    }

    override fun processBrokenGameLater() {
        if (brokenGamesForced) {
            view.closeForceFromView()
        } else if (brokenGamesFromFun) {
            view.switchGamesToLoginState()
        } else {
            openGame()
        }
    }

    override fun resumeBrokenGame(brokenGameKey: String, switchedFromFunToReal: Boolean) {
        val params = LaunchGameParams(
            brokenGameKey,
            isRealMode = true,
            analyticsParams = mapOf(GAME_SOURCE to BROKEN_GAME_SOURCE),
            skipBrokenGameCheck = true,
        )
        when {
            lobby.getLobbyGameInfo(brokenGameKey) == null -> {
                view.showGameUnavailableMessage(brokenGameKey, false)
                if (switchedFromFunToReal) view.switchGamesToLoginState() else openGame()
            }
            lobby.isGameInstalled(brokenGameKey, params) -> view.launchGameInNewActivity(params)
            else -> view.openGameInfo(brokenGameKey, BROKEN_GAME_SOURCE, true)
        }
    }

    override fun showPendingFeature(show: Boolean) {
        if (show) view.showSuitePage(SUITE_MAP_OPENED, SUITE_MAP_PAGE)
    }

    override fun onLaunchGameInNewScreen(params: LaunchGameParams) = view.launchGameInNewActivity(params)

    /** A busy game (a round on, say) is not to be switched away from. */
    override fun onGameStateChanged(isBusy: Boolean) = view.setQuickSwitchEnabled(!isBusy)

    override fun onResume() = Unit

    override fun onPause() = Unit

    override fun onStop() = Unit

    override fun closeSoft() {
        checkJob?.cancel()
        lobby.onGameDispose(model.gameState.gameId)
    }

    companion object {
        private const val TAG = "MultipleGamesPresenter"
        private const val GAME_SOURCE = "{game_source}"
        private const val BROKEN_GAME_SOURCE = "broken_game"
        private const val SUITE_MAP_OPENED = "map_opened"
        private const val SUITE_MAP_PAGE = "gamesuitemap"
    }
}
