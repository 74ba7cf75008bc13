package com.bralevo.gameplatform.overlay.view.game.regulations.czech.model

/**
 * A class that contains information about the player playing time limit
 * that will be used for the cool down period
 * @property currentlyPlayedTime Currently played time that was in progress when cool down timer was activated.
 * @property playingTimeLimit playing time limit
 * @property coolDownPeriod cool down period to prevent a player from playing
 */
data class CoolDownTimerData(val currentlyPlayedTime: Long, val playingTimeLimit: Long, val coolDownPeriod: Long)
