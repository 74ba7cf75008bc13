package com.bralevo.unified.html.game

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.RegulationConfig

/**
 * The regulation clock over a game: shown when the in-game clock is on and the regulation panel
 * shows the time or the session timer in the game's mode; it is updated every second while the
 * screen is started.
 */
class GameRegulationBarWrapper(
    private val container: ViewGroup,
    private val lobby: GamesLobbyInterface,
    gameWrapper: GameWrapper,
    gameInfo: LobbyGameInfo,
    gameContext: HtmlGameContext,
    private val regulationConfig: RegulationConfig,
) {

    private var clockWidget: IGameRegulationBarView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val updateTime = object : Runnable {
        override fun run() {
            clockWidget?.updateTime(System.currentTimeMillis(), lobby.sessionStartTime)
            handler.postDelayed(this, UPDATE_PERIOD)
        }
    }

    fun showClockWidget(isRealMode: Boolean) {
        val panel = regulationConfig.panelConfig
        val isShown = lobby.isInGameClockEnabled && if (isRealMode) {
            panel.time.isGameRealEnabled || panel.timer.isGameRealEnabled
        } else {
            panel.time.isGameFunEnabled || panel.timer.isGameFunEnabled
        }
        if (isShown && clockWidget == null) {
            clockWidget = lobby.getClockWidget(container.context).also { container.addView(it as View) }
        }
        container.visibility = if (isShown) View.VISIBLE else View.GONE
        stopUpdateTime()
        if (isShown) {
            handler.post(updateTime)
        }
    }

    fun onActivityStart() {
        if (clockWidget != null && container.visibility == View.VISIBLE) {
            stopUpdateTime()
            handler.post(updateTime)
        }
    }

    fun stopUpdateTime() {
        handler.removeCallbacks(updateTime)
    }

    fun onActivityDestroy() {
        stopUpdateTime()
        container.removeAllViews()
        clockWidget = null
    }

    companion object {
        const val UPDATE_PERIOD = 1000L
    }
}
