package com.bralevo.unified.gamedetails.newgamedetails.activity

/**
 * What a game details card shows for its game's download state: the download's progress, or the
 * play buttons (with the demo one when the game offers it) as the player is logged in or not.
 */
sealed class VisualGameState {
    object Non : VisualGameState()
    object Deleting : VisualGameState()
    object Installing : VisualGameState()
    object InstallingUpdate : VisualGameState()
    object Paused : VisualGameState()
    object Downloaded : VisualGameState()
    object Failed : VisualGameState()
    data class Downloading(val progress: Int) : VisualGameState()
    data class Updating(val progress: Int) : VisualGameState()
    data class InstalledLoggedIn(val supportedDemoButton: Boolean) : VisualGameState()
    data class InstalledLoggedOut(val supportedDemoButton: Boolean) : VisualGameState()
    data class WaitingForUpdateLoggedIn(val supportedDemoButton: Boolean) : VisualGameState()
    data class WaitingForUpdateLoggedOut(val supportedDemoButton: Boolean) : VisualGameState()
    data class CheckingUpdate(val supportedDemoButton: Boolean) : VisualGameState()
}
