package com.bralevo.game.download

import android.content.SharedPreferences
import com.bralevo.game.dynamicload.UpdatableFile

/**
 * What a game package consists of (its files by URL, the packages it needs) and where it stands.
 * State, installation date and the files' server dates are kept in [preferences], so they outlive
 * the process; progress is only held in memory.
 */
class GameDownloadInfo(
    val id: String,
    val downloadFiles: Map<String, UpdatableFile>,
    private val preferences: SharedPreferences,
    val dependencies: List<GameDownloadInfo> = emptyList(),
    val zipSupport: Boolean = true,
    val isNotRequiredFilesCanBeSkipped: Boolean = false,
) {

    /**
     * A game with nothing to download is always Installed.
     */
    var state: GameState
        get() = if (downloadFiles.isEmpty()) GameState.Installed
        else GameState.valueOf(preferences.getString("$id.state", null) ?: GameState.Non.name)
        set(value) {
            val editor = preferences.edit().putString("$id.state", value.name)
            if (value == GameState.Installed && state != GameState.Installed) {
                editor.putLong("$id.installed", System.currentTimeMillis())
            }
            editor.apply()
        }

    @Volatile
    var progress: Int = 0

    val installationDate: Long
        get() = preferences.getLong("$id.installed", 0L)

    fun getLastUpdateDate(technology: String, version: String, file: String): Long =
        preferences.getLong(updateKey(technology, version, file), 0L)

    fun setLastUpdateDate(technology: String, version: String, file: String, date: Long) =
        preferences.edit().putLong(updateKey(technology, version, file), date).apply()

    fun removeLastUpdateDate(technology: String, version: String, file: String) =
        preferences.edit().remove(updateKey(technology, version, file)).apply()

    private fun updateKey(technology: String, version: String, file: String) = "update.$technology/$version/$file"
}
