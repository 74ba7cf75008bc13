package com.bralevo.middle.model.config

import android.content.Context
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository

/**
 * Shows the error screen that the external JSON's error config ([Repository.errorConfig]) names,
 * in place of the lobby.
 */
class DynamicErrorManager(
    private val context: Context,
    private val repository: Repository,
    private val lobby: Lobby
) {

    /** The error screens the external JSON can name. */
    enum class Bet365ErrorCodes {
        /** This build may no longer be used: the player is sent to the update page. */
        FORCE_UPDATE
    }

    /** The start-up stops: the error screen has replaced the app's screens. */
    class ExternalJsonException(val code: Bet365ErrorCodes) : Exception("External JSON error: $code")

    /** Does nothing unless the error config names a known error; then shows it and throws [ExternalJsonException]. */
    fun handleErrors() {
        val error = repository.errorConfig ?: return
        val code = Bet365ErrorCodes.values().firstOrNull { it.name.equals(error.errorCode, ignoreCase = true) } ?: return
        lobby.showJsonErrorActivity(context, code, error.updateUrl)
        throw ExternalJsonException(code)
    }
}
