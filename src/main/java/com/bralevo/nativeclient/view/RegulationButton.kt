package com.bralevo.nativeclient.view

import android.view.ViewGroup
import android.widget.Button
import com.bralevo.gameplatform.overlay.view.game.IRegulationButton
import com.bralevo.middle.Lobby
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.utils.extentions.setBgImage

/**
 * The responsible-gaming button over a game, added to [root]: it opens the page its style's action
 * names, or the responsible-gaming page.
 */
class RegulationButton(root: ViewGroup, private val lobby: Lobby) : IRegulationButton {

    private val button = Button(root.context).apply {
        setBackgroundResource(R.drawable.regulation_button)
        setText(R.string.regulation_button_text)
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private var style: Style? = null

    init {
        button.setOnClickListener {
            lobby.openExternalPage(it.context, style?.action?.url ?: UrlType.RESPONSIBLE_GAMING.id, null, null)
        }
    }

    fun applyStyle(style: Style?) {
        this.style = style
        style?.imageUrl?.let { button.setBgImage(it) }
    }
}
