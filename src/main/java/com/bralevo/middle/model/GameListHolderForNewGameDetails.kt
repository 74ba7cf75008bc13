package com.bralevo.middle.model

import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * The games the new game details screen pages through, set before the screen opens: the games of
 * the tapped tile's section, or the one game opened on its own.
 */
class GameListHolderForNewGameDetails {

    var gameInfoList: List<LobbyGameInfo> = emptyList()
        private set
    var selectedGameId: String? = null
        private set
    var isScrollDisabled: Boolean = false
        private set

    fun setGameInfoList(gameInfoList: List<LobbyGameInfo>, isScrollDisabled: Boolean, selectedGameId: String) {
        this.gameInfoList = gameInfoList
        this.isScrollDisabled = isScrollDisabled
        this.selectedGameId = selectedGameId
    }

    /** Selects [gameInfo]; a game outside the held list replaces it. */
    fun setGameInfo(gameInfo: LobbyGameInfo) {
        if (gameInfoList.none { it.id == gameInfo.id }) {
            gameInfoList = listOf(gameInfo)
            isScrollDisabled = true
        }
        selectedGameId = gameInfo.id
    }
}
