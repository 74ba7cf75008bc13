package com.bralevo.unified.gameadvisor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.ingamelobby.InGameLobbyActivity

/**
 * The game advisor over a running game: the lobby's games of the same type as the running one.
 * EXTRA_SUBJECT holds the running game's id and EXTRA_TEMPLATE the game screen's request bundle,
 * which every result carries back. A tap returns the chosen game's id as "gameID".
 */
class GameAdvisorActivity : InGameLobbyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED, requestData())
    }

    override fun games(): List<LobbyGameInfo> {
        val gameType = currentGameId?.let { middleLayer.lobbyRepository.getLobbyGame(it) }?.gameType
        return super.games().filter { it.gameType == gameType }
    }

    override fun resultOf(game: LobbyGameInfo): Intent = requestData().putExtra("gameID", game.id)

    private fun requestData() = Intent().putExtras(intent.getBundleExtra(Intent.EXTRA_TEMPLATE) ?: Bundle())
}
