package com.bralevo.unified.bingo

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.bingolobby.BingoTabModel
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Polls the bingo server's lobby while the screen is shown (the client asks every 30 seconds) and
 * shows the rooms of the selected game type. The view hops to the main thread itself.
 */
class BingoLobbyPresenter(
    view: BingoLobbyContract.View,
    navigator: BingoLobbyContract.Navigator,
    private val middleLayer: MiddleLayer
) : HeaderPresenter<BingoLobbyContract.View, BingoLobbyContract.Navigator>(view, navigator),
    BingoLobbyContract.Presenter, BingoLobbyContract.GameClickListener, TimerParent {

    override val startedTime: Long
        get() = answerTime

    private var answerTime: Long = 0

    private var games: List<BingoGameDomain> = emptyList()
    private var selectedType: String? = null
    private var job: Job? = null

    override fun onResume() {
        view.showLoading()
        job = middleLayer.bingoLobbyClient.getBingoGamesInfo()
            .onEach { response ->
                // An answer with an error ends the polling as a failed request does.
                response.error?.let { throw IllegalStateException("bingo lobby error ${it.code}") }
                answerTime = System.currentTimeMillis()
                games = response.updateLobbyModel?.rooms.orEmpty().map { BingoGameDomain.from(it) }
                show(scrollGames = null, categoriesScrollIndex = null)
            }
            .catch {
                Logger.e(TAG, exception = it)
                view.onError()
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun onPause() {
        job?.cancelSafely()
    }

    override fun onTabClicked(tab: BingoTabModel) {
        selectedType = tab.type
        show(scrollGames = true, categoriesScrollIndex = tabs().indexOfFirst { it.isSelected })
    }

    override fun onGameClicked(game: BingoGameDomain, transitionView: android.view.View) {
        navigator?.showDetails(game, startedTime, transitionView)
    }

    /** One tab a game type, in the order the rooms come; the selected one, or the first. */
    private fun tabs(): List<BingoTabModel> {
        val types = games.map { it.type }.distinct()
        val selected = selectedType?.takeIf { it in types } ?: types.firstOrNull()
        return types.map { BingoTabModel(it, it == selected) }
    }

    private fun show(scrollGames: Boolean?, categoriesScrollIndex: Int?) {
        val tabs = tabs()
        val selected = tabs.firstOrNull { it.isSelected }?.type
        view.showBingoGamesInfo(tabs, games.filter { it.type == selected }, scrollGames, categoriesScrollIndex)
    }

    companion object {
        private const val TAG = "BingoLobbyPresenter"
    }
}
