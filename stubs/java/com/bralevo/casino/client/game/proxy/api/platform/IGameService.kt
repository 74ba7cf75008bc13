// Stand-in for the game platform's client service interface IGameService: the network manager's proxy sends each call as a request.
package com.bralevo.casino.client.game.proxy.api.platform

interface IGameService {
    /** Sends the player's answer to an engagement dialog, as JSON. */
    fun dialogSubmit(submitInfoJson: String)

    /** Tells the server that the engagement dialog [dialogId] reached the player's screen. */
    fun dialogShown(dialogId: String)

    /** The player's answer to the window session's bonus [dialogId]. */
    fun acceptBonus(dialogId: String, accepted: Boolean)
}
