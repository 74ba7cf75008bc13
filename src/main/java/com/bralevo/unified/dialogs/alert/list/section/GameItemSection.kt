package com.bralevo.unified.dialogs.alert.list.section

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.dialogs.alert.OnAlertDismissClickListener
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.Section
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.extentions.applyStyle

/**
 * The games of an alert's list, by their codes: each shows its icon and name, and a click hands the
 * game to the listener and closes the alert. Codes of games the lobby doesn't know are left out.
 */
class GameItemSection(
    context: Context,
    private val middleLayer: MiddleLayer,
    private val onDismissClickListener: OnAlertDismissClickListener,
    private val listener: OnItemClickListener<*>?,
    private val style: Style,
    gameCodes: List<String>
) : Section<GameItemSection.GameViewHolder>(context) {

    private val games = gameCodes.mapNotNull { middleLayer.lobbyRepository.getLobbyGame(it) }

    override val itemCount: Int get() = games.size

    override fun createViewHolder(parent: ViewGroup) =
        GameViewHolder(inflater.inflate(R.layout.view_alert_game_item, parent, false))

    inner class GameViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.game_icon)
        private val name: TextView = itemView.findViewById(R.id.game_name)

        override fun bind(position: Int) {
            val game = games[position]
            name.applyStyle(style.getContentStyle(STYLE_GAME_NAME))
            name.text = game.name
            val isLoggedIn = middleLayer.userService.userState.isLoggedIn
            GlideImageProvider.ImageLoaderBuilder.forView(icon)
                .path(game.getImageIcon(LobbyGameInfo.Icons.TYPE_10X10, true, true, isLoggedIn))
                .build()
            itemView.setOnClickListener {
                @Suppress("UNCHECKED_CAST")
                (listener as? OnItemClickListener<LobbyGameInfo>)?.onItemClick(it.context, game)
                onDismissClickListener.dismissDialog()
            }
        }
    }

    private companion object {
        const val STYLE_GAME_NAME = "label:game_name"
    }
}
