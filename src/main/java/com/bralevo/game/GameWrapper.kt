package com.bralevo.game

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.download.GameDownloadInfo
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.game.dynamicload.UpdatableFile
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.multiple.MultipleGamesPlatform
import java.io.File

/**
 * Handles the games of some technologies. A game with updates supported is a package,
 * "<resources server url>/<game id>.zip", unpacked into
 * files/games/<gameType>/<version>/games/<game id>; the others run from the web and have nothing
 * to download.
 */
class GameWrapper(
    val gameType: String,
    val technologies: Set<GameInfo.GameTechnology>,
    private val engineType: Int,
    val isSupportGameUpdates: Boolean,
) {

    fun getEngineType(): Int = engineType

    /**
     * Opens the games screen with the params under the key it reads them from. It is named by
     * class, so this layer does not depend on the screen.
     */
    fun startGame(activity: FragmentActivity, launchGameParams: LaunchGameParams) {
        val intent = Intent().setClassName(activity, GAMES_ACTIVITY)
        intent.putExtra("gameParamsResult", launchGameParams)
        activity.startActivity(intent)
    }

    fun isQuickSwitchSupported(): Boolean = true

    fun isDemoModeSupported(): Boolean = true

    fun getDownloadedGameVersionDirectory(context: Context, gameInfo: GameInfo): File =
        File(context.filesDir, "games/$gameType/" + MultipleGamesPlatform.lobby.getGameVersionById(gameInfo.id).ifEmpty { "default" })

    fun getDownloadedGamesDirectory(context: Context, gameInfo: GameInfo): File =
        File(getDownloadedGameVersionDirectory(context, gameInfo), "games")

    fun getDownloadedGameIdDirectory(context: Context, gameInfo: GameInfo): File =
        File(getDownloadedGamesDirectory(context, gameInfo), gameInfo.id)

    fun createDownloadInfo(context: Context, gameInfo: GameInfo): GameDownloadInfo =
        GameDownloadInfoProvider.getOrCreate(gameInfo.id) {
            val files = if (isSupportGameUpdates) {
                val url = MultipleGamesPlatform.lobby.getResourcesServerUrl(gameInfo.id).trimEnd('/') + "/${gameInfo.id}.zip"
                mapOf(url to UpdatableFile(File(getDownloadedGameIdDirectory(context, gameInfo), "${gameInfo.id}.zip")))
            } else {
                emptyMap()
            }
            GameDownloadInfo(gameInfo.id, files, GameDownloadInfoProvider.preferences)
        }

    /**
     * Deletes every downloaded game folder of this wrapper whose id is not in [gameIds].
     */
    fun removeGames(context: Context, gameIds: Set<String>) {
        File(context.filesDir, "games/$gameType").listFiles()?.forEach { version ->
            File(version, "games").listFiles()?.filter { it.name !in gameIds }?.forEach { it.deleteRecursively() }
        }
    }

    /**
     * Earlier builds kept packages straight under files/<gameType>.
     */
    fun hasGamesFromPreviousBuilds(context: Context): Boolean = File(context.filesDir, gameType).isDirectory

    fun removeGamesFromPreviousBuilds(context: Context): List<String> {
        val folder = File(context.filesDir, gameType)
        val ids = folder.list()?.toList().orEmpty()
        folder.deleteRecursively()
        return ids
    }

    companion object {
        private const val GAMES_ACTIVITY = "com.bralevo.unified.multiple.MultipleGamesActivity"
    }
}
