package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * Games behind a password: a locked game opens only after [password] is entered.
 */
data class GameLockScreen(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("password") val password: String? = null,
    @SerializedName("games") val games: List<String> = emptyList()
) {
    fun isGameLocked(gameId: String): Boolean = games.contains(gameId)
}
