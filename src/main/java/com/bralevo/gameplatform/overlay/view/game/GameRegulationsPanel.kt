package com.bralevo.gameplatform.overlay.view.game

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.TimeTextView

/**
 * The regulator's panel over a game: the clock, in the format the regulation configures.
 */
class GameRegulationsPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IGameRegulationsPanel {

    private val clock = TimeTextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(clock)
    }

    fun setTimeFormat(format: String) {
        clock.setFormat(format)
        clock.startUpdate()
    }

    fun applyStyle(style: Style?) = applyBasicStyle(style)
}
