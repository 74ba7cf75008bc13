package com.bralevo.game.dynamicload

import android.content.Context
import com.bralevo.game.GameWrapperFactory
import com.bralevo.middle.data.games.GamesRepository
import java.io.File

/**
 * Copies games shipped in the app's assets, "games/<gameType>/<game id>/...", into the folder
 * where the game's wrapper looks for a downloaded game.
 */
object AssetsGamesUtils {

    private const val ASSETS_GAMES_FOLDER = "games"

    /**
     * Returns, per game type, the ids of the games copied. Ids unknown to the repository are
     * skipped.
     */
    fun copyGamesFromAssets(context: Context, gamesRepository: GamesRepository): Map<String, List<String>> {
        return GameWrapperFactory.ALL.associate { wrapper ->
            val typeFolder = "$ASSETS_GAMES_FOLDER/${wrapper.gameType}"
            val copied = context.assets.list(typeFolder).orEmpty().mapNotNull { gameId ->
                val game = gamesRepository.getGame(gameId, true) ?: return@mapNotNull null
                copyFolder(context, "$typeFolder/$gameId", wrapper.getDownloadedGameIdDirectory(context, game))
                gameId
            }
            wrapper.gameType to copied
        }
    }

    private fun copyFolder(context: Context, assetPath: String, target: File) {
        val children = context.assets.list(assetPath).orEmpty()
        if (children.isEmpty()) {
            target.parentFile?.mkdirs()
            context.assets.open(assetPath).use { input -> target.outputStream().use { input.copyTo(it) } }
            return
        }
        target.mkdirs()
        children.forEach { copyFolder(context, "$assetPath/$it", File(target, it)) }
    }
}
