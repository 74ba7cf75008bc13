package com.bralevo.unified.multiple

import android.content.Intent
import com.bralevo.middle.userservice.BrokenGames
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo

interface MultipleGamesContract {

    interface View {
        fun openGame(gameInfo: LobbyGameInfo, isRealMode: Boolean)

        fun launchGameInNewActivity(params: LaunchGameParams)

        fun openGameInfo(gameId: String, gameSource: String, isBrokenGame: Boolean)

        fun showBrokenGamesDialog(brokenGames: BrokenGames, switchingFromFunToReal: Boolean)

        fun showKRisePendingDialog()

        fun showSuitePage(suite: String, subpage: String)

        fun showGameUnavailableMessage(gameName: String, isActivityClosing: Boolean)

        fun setLoadingView(isVisible: Boolean)

        fun setQuickSwitchEnabled(isEnabled: Boolean)

        fun switchGamesToLoginState()

        fun closeForceFromView()

        /** Finishes the screen with [resultCode]; callers may run off the main thread. */
        suspend fun closeSoft(resultCode: Int, data: Intent?)
    }

    interface Model {
        val gameInfo: GameInfo?
        val gameState: GameState
        var isRealMode: Boolean
        var isAutoPlay: Boolean
        var isSkipBrokenGameCheck: Boolean
        val isSkipKriseCheck: Boolean
    }

    interface Presenter {
        val isOpenedGame: Boolean

        fun onCreate()

        fun onResume()

        fun onPause()

        fun onStop()

        fun onLaunchGameInNewScreen(params: LaunchGameParams)

        fun onGameStateChanged(isBusy: Boolean)

        fun onLoggedIn()

        fun processBrokenGameLater()

        fun resumeBrokenGame(brokenGameKey: String, switchedFromFunToReal: Boolean)

        fun showPendingFeature(show: Boolean)

        fun checkPendingGames()

        fun closeSoft()
    }

    /** The game the screen hosts, by its id and its external id, if it has one. */
    data class GameState(val gameId: String, val externalGameId: String?)
}
