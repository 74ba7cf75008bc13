package com.bralevo.unified.html.game.menu

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bralevo.unified.HtmlMenuFragmentInterface
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.html.protocols.MessageManager

/**
 * The base of a game screen: the game it shows and the in-game menu button, which opens the game
 * menu; the menu's choices come back to [onMenuItemClick].
 */
abstract class GameMenuFragment : Fragment(), GameMenuCommunicator, HtmlMenuFragmentInterface {

    lateinit var lobby: GamesLobbyInterface
    lateinit var gameInfo: LobbyGameInfo
    lateinit var gameId: String
    lateinit var messageManager: MessageManager
    lateinit var webViewContainer: ViewGroup

    open val isSupportBothScreenOrientations: Boolean = false

    abstract val gameWrapper: GameWrapper

    private var menuButton: ImageView? = null

    var isGameAdvisorButtonVisible = false
        private set
    var isRealityCheckButtonVisible = false
        private set

    fun setGameAdvisorButtonVisibility(isVisible: Boolean) {
        isGameAdvisorButtonVisible = isVisible
    }

    fun setRealityCheckButtonVisibility(isVisible: Boolean) {
        isRealityCheckButtonVisible = isVisible
    }

    fun addMenuButton(container: ViewGroup) {
        menuButton = lobby.addGameMenuButton(container, lobby.isRealMode, this, gameInfo).apply {
            setOnClickListener { lobby.showGameMenu(this@GameMenuFragment) }
        }
    }

    /** The menu button shows whether the game is busy. */
    fun updateBusyStateMenu(isBusy: Boolean) {
        menuButton?.let { lobby.updateBusyStateButton(it, isBusy, gameInfo) }
    }
}
