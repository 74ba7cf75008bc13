package com.bralevo.unified.common

import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/** A host that runs the lobby's games and shows their details, and can go back to the lobby. */
interface ICommonNavigator : GoToMainNavigator {

    fun runGame(params: LaunchGameParams)

    fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView? = null, analyticsSource: String)
}
