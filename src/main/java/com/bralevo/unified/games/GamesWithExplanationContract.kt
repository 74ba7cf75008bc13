package com.bralevo.unified.games

import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * A tab of games (ready to play, favourites) that explains, when it has none, how games get there.
 */
interface GamesWithExplanationContract {

    interface View {
        fun showGames(games: List<LobbyGameInfo>)
        fun showNoGamesView()
        fun scrollContentUp()
    }

    interface Presenter {
        /** Whether the tab is the one shown; only a shown tab follows its games. */
        fun setActive(activeState: Boolean)
    }

    interface Navigator {
        fun goToCasino()
    }
}
