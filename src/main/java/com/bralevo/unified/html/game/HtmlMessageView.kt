package com.bralevo.unified.html.game

import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.html.model.GameError

/**
 * What the messages a game page posts act on (see [com.bralevo.unified.html.protocols.MessageManager]).
 */
interface HtmlMessageView {
    fun onInitializationRequest(version: String, features: List<String>)
    fun setLoadingViewProgress(progress: Int)
    fun setLoadingVisible(value: Boolean)
    fun isLoadingVisible(): Boolean
    fun onErrorReceived(gameError: GameError)
    fun onCloseGameCommand(goToHomePage: Boolean)
    fun onReload()
    fun redirect(url: String)
    fun openPage(pageType: String, url: String?, ignoreNavigation: Boolean)
    fun switchGame(params: LaunchGameParams)
    fun saveWindowId(windowSessionId: String?)
    fun playForReal()
    fun showHelpSearch()
}
