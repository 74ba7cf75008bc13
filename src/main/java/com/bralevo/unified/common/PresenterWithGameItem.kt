package com.bralevo.unified.common

import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/** A screen's presenter that handles taps on its game tiles. */
interface PresenterWithGameItem {
    fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView)

    fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean)
}
