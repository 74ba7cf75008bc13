package com.bralevo.unified.gamemanagement.manual

import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/**
 * The game management screen: the downloaded games, to select and remove.
 */
interface GameManagementManualContract {

    interface View {
        fun showGames(games: List<LobbyGameInfo>, selected: Set<String>)
    }

    interface Presenter : HeaderContract.Presenter {
        fun selectClicked(game: LobbyGameInfo, selected: Boolean)
        fun removeSelectedClicked()
        fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView)
        fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean)
    }

    interface Navigator : HeaderContract.Navigator {
        fun goToCasino()

        fun showGameDetails(gameInfo: LobbyGameInfo, view: IGameItemView?, gameSource: String)
    }
}
