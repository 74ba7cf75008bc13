package com.bralevo.unified.html_game_menu

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.unified.HtmlMenuFragmentInterface
import com.bralevo.unified.R
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.newgamemenu.GameMenuDialog
import com.bralevo.unified.utils.extentions.applyStyle

/**
 * The game menu's button over an HTML game: it opens the menu for the game's fragment, and is
 * dimmed and disabled while the game is busy.
 */
object HtmlMenuHelper {

    private const val BUTTON_STYLE = "imageview:game_menu_button"

    fun addGameMenuButton(
        layout: ViewGroup,
        isRealMode: Boolean,
        repository: LobbyRepository,
        targetFragmentInterface: HtmlMenuFragmentInterface,
        gameInfo: LobbyGameInfo
    ): ImageView = ImageView(layout.context).apply {
        setImageResource(R.drawable.game_menu_button)
        contentDescription = layout.context.getString(R.string.game_menu_button)
        applyStyle(repository.gameUiConfig.gameMenuCommon?.getContentStyle(BUTTON_STYLE))
        tag = gameInfo.id
        setOnClickListener {
            if (targetFragmentInterface is Fragment && targetFragmentInterface is GameMenuCommunicator) {
                GameMenuDialog.show(targetFragmentInterface)
            }
        }
        layout.addView(this)
    }

    fun updateBusyStateButton(button: ImageView, isBusy: Boolean, repository: LobbyRepository, gameInfo: LobbyGameInfo) {
        button.isEnabled = !isBusy
        button.alpha = if (isBusy) BUSY_ALPHA else 1f
    }

    private const val BUSY_ALPHA = 0.4f
}
