package com.bralevo.unified.bingo

import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.bingolobby.BingoTabModel
import com.bralevo.unified.header.HeaderContract

/** The bingo lobby: its rooms by game type (the tabs), refreshed while it is shown. */
interface BingoLobbyContract {

    interface View {
        fun showLoading()
        fun onError()
        fun showBingoGamesInfo(
            tabs: List<BingoTabModel>,
            listOfGames: List<BingoGameDomain>,
            scrollGames: Boolean?,
            categoriesScrollIndex: Int?
        )
    }

    interface Navigator {
        fun forceHideLoadingView()
        fun showDetails(game: BingoGameDomain, startedTime: Long, transitionView: android.view.View)
    }

    interface Presenter : HeaderContract.Presenter {
        fun onTabClicked(tab: BingoTabModel)
    }

    interface GameClickListener {
        fun onGameClicked(game: BingoGameDomain, transitionView: android.view.View)
    }
}
