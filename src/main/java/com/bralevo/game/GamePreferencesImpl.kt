package com.bralevo.game

import android.content.Context
import com.bralevo.unified.commons.GamePreferences

/**
 * The game side's preferences, in the app's shared preferences.
 */
class GamePreferencesImpl(private val context: Context) : GamePreferences {

    private val preferences by lazy { context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) }

    override var notShowExitDialogAgain: Boolean
        get() = preferences.getBoolean(KEY_NOT_SHOW_EXIT_DIALOG_AGAIN, false)
        set(value) = preferences.edit().putBoolean(KEY_NOT_SHOW_EXIT_DIALOG_AGAIN, value).apply()

    override fun saveWindowSessionId(gameId: String, windowSessionId: String) =
        preferences.edit().putString(KEY_WINDOW_SESSION_ID + gameId, windowSessionId).apply()

    override fun removeWindowSessionId(gameId: String) =
        preferences.edit().remove(KEY_WINDOW_SESSION_ID + gameId).apply()

    companion object {
        const val PREFERENCES_NAME = "game_preferences"
        const val KEY_NOT_SHOW_EXIT_DIALOG_AGAIN = "not_show_exit_dialog_again"
        const val KEY_WINDOW_SESSION_ID = "window_session_id_"
    }
}
