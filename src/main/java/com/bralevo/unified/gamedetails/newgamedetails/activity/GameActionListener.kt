package com.bralevo.unified.gamedetails.newgamedetails.activity

import com.bralevo.unified.commons.model.LobbyGameInfo

/** What a game details card asks of its screen: mark a favourite, or run the game for real or demo. */
interface GameActionListener {
    fun onFavoriteGameIconClicked(gameInfo: LobbyGameInfo, isFavorite: Boolean)
    fun onRunGame(gameInfo: LobbyGameInfo, analyticsParams: Map<String, String>)
    fun onRunGameForDemo(gameInfo: LobbyGameInfo, analyticsParams: Map<String, String>)
}
