package com.bralevo.unified.commons

/**
 * What the game screens keep between launches.
 */
interface GamePreferences {

    /** The player asked not to be asked again before leaving a game. */
    var notShowExitDialogAgain: Boolean

    /** The window session a game page gave for [gameId], kept until the game is closed. */
    fun saveWindowSessionId(gameId: String, windowSessionId: String)

    fun removeWindowSessionId(gameId: String)
}
