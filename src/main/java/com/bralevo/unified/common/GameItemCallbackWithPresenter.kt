package com.bralevo.unified.common

import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/** Hands a section's game tile taps to the screen's presenter. */
class GameItemCallbackWithPresenter(private val presenter: PresenterWithGameItem) : IGameItemView.ICallback {

    override fun onItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) = presenter.onGameItemClicked(gameInfo, view)

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) = presenter.onFavouritesToggle(gameInfo, isFavourite)
}
