package com.bralevo.regulation

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.regulation.panel.RegulationPanelConfig
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo

/**
 * The lobby's time bar: the server's clock and, while the player is logged in, the session's
 * length, counted every second.
 */
class LobbyRegulationBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GameRegulationBarView(context, attrs) {

    private var sessionStartTime: Long? = null

    private var panelConfig: RegulationPanelConfig? = null

    private val tick = object : Runnable {
        override fun run() {
            val start = sessionStartTime ?: return
            updateTime(SystemClock.elapsedRealtime(), start)
            postDelayed(this, SECOND_MS)
        }
    }

    /** The bar takes the lobby header's [style], read from [commonStyles]. */
    fun applyStyle(commonStyles: LobbyCommonStyles, style: Style) = applyStyle(style)

    /** The bar shows, its clock in the panel's format; the session's length only while logged in, where the panel counts real-money time. */
    fun setVisibility(panelConfig: RegulationPanelConfig, isLoggedIn: Boolean) {
        this.panelConfig = panelConfig
        visibility = VISIBLE
        setTimeFormat(panelConfig.time.format)
        sessionTime.visibility = if (isLoggedIn && panelConfig.timer.isGameRealEnabled) VISIBLE else GONE
    }

    /**
     * Counts the session from [sessionStartTime] (on the elapsed-realtime clock, as the user service
     * keeps it) while logged in; shows none when logged out.
     */
    fun setSessionTimerState(isLoggedIn: Boolean, sessionStartTime: Long) {
        removeCallbacks(tick)
        this.sessionStartTime = sessionStartTime.takeIf { isLoggedIn }
        sessionTime.visibility = if (isLoggedIn && panelConfig?.timer?.isGameRealEnabled != false) VISIBLE else GONE
        if (isLoggedIn) post(tick)
    }

    fun setTimeOffset(info: ServerTimeOffsetInfo) {
        setTimeZone(info.serverTimeZone)
        timeOffset = info.offsetFromCurrentTimezone
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val SECOND_MS = 1000L
    }
}
