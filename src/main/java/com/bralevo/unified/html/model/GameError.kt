package com.bralevo.unified.html.model

import com.google.gson.annotations.SerializedName

/**
 * An error a game page reports: a code, and the message to show the player, if the game gives one.
 */
data class GameError(
    @SerializedName("code") val code: String = "",
    @SerializedName("message") val message: String? = null,
)
