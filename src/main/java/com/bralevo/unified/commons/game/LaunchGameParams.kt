package com.bralevo.unified.commons.game

import com.bralevo.unified.commons.model.GameInfo

/**
 * What a game start needs: the game, real or demo mode, the analytics placeholders of the start,
 * and what the game layer adds before the wrapper starts it.
 */
data class LaunchGameParams(
    val gameId: String,
    var isRealMode: Boolean = false,
    var analyticsParams: Map<String, String> = emptyMap(),
    var gameInfo: GameInfo? = null,
    var htmlGameLaunch: Boolean = false,
    var isGameSwitch: Boolean = false,
    val skipBrokenGameCheck: Boolean = false,
    val skipKriseCheck: Boolean = false,
    val url: String? = null,
) : java.io.Serializable {
    var brandName: String? = null
    var multipleGamesEnabled: Boolean = false
}
