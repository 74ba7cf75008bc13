package com.bralevo.unified.multiple

import com.bralevo.unified.commons.GamesLobbyInterface

/**
 * Hands the game screens and the download path the lobby, once the game layer has set it up.
 */
object MultipleGamesPlatform {

    lateinit var lobby: GamesLobbyInterface
        private set

    fun init(lobby: GamesLobbyInterface) {
        this.lobby = lobby
    }

    fun isInitialized(): Boolean = ::lobby.isInitialized
}
