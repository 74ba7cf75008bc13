package com.bralevo.unified.commons.game

import android.content.Intent
import android.os.Bundle
import com.bralevo.unified.commons.IWindowSessionManager

/**
 * The roles of a game screen: the screen a game runs in and the host that navigates between games.
 */
interface GameContract {

    interface Navigator {
        fun goToGame(gameId: String, gameSource: String)
        fun openGameInfo(gameId: String, gameSource: String)
    }

    /**
     * What the game host asks of the game it shows: dialogs' results, login and reconnection
     * outcomes, loading and closing.
     */
    interface View : IWindowSessionManager.BonusListener {
        val isRedirectMode: Boolean
        fun canShowDialog(): Boolean
        fun setLoadingVisible(value: Boolean)
        fun showHelpSearch()
        /** The game menu's game advisor and reality check buttons. */
        fun setGameAdvisorButtonVisibility(isVisible: Boolean)
        fun setRealityCheckButtonVisibility(isVisible: Boolean)
        fun onResize(isFullScreen: Boolean)
        fun setQuickSwitchEnabled(isEnabled: Boolean)
        fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?)
        fun onAlertCheckBoxStateChanged(requestId: Int, isChecked: Boolean)
        fun onAlertUrlClicked(requestId: Int, url: String)
        fun onLoggedIn()
        fun onLoginFailed()
        fun onGameAdvisorResult(resultCode: Int, data: Intent, closeGame: Boolean)
        fun onReconnected()
        fun onReconnectionDialogClose()
        fun onAfterFinished()
        suspend fun finalize()
    }
}
