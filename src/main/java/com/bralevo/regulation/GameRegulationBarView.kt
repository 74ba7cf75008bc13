package com.bralevo.regulation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.model.regulation.panel.RegulationPanelConfig
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.TimeTextView
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The regulator's time bar over a game or page: the clock, in the server's time when given its
 * offset and zone, and how long the session has lasted.
 */
open class GameRegulationBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IGameRegulationBarView {

    private val clock = TimeTextView(context)
    protected val sessionTime = TextView(context)

    /** The server's time minus this device's, in milliseconds. */
    var timeOffset: Long = 0
        set(value) {
            field = value
            clock.setTimeOffset(value)
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(clock, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sessionTime)
        clock.setFormat(RegulationPanelConfig.Time().format)
    }

    /** The clock's date format (a SimpleDateFormat pattern). */
    fun setTimeFormat(format: String) = clock.setFormat(format)

    fun setTimeZone(timeZone: String) = clock.setTimeZone(timeZone)

    fun startUpdate() = clock.startUpdate()

    fun applyStyle(style: Style?) = applyBasicStyle(style)

    override fun updateTime(currentTime: Long, sessionStartTime: Long) {
        sessionTime.text = formatDuration(currentTime - sessionStartTime)
    }

    /** The session's length as H:MM:SS; a start still to come counts as 0. */
    protected fun formatDuration(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis.coerceAtLeast(0))
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
