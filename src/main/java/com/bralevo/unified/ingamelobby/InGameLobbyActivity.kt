package com.bralevo.unified.ingamelobby

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.LobbyGameInfo

/**
 * The lobby opened over a running game: the other games of the lobby. A tap returns the chosen
 * game to the game screen, as the params of its start; back returns nothing.
 */
open class InGameLobbyActivity : AppCompatActivity() {

    protected val middleLayer: MiddleLayer
        get() = (application as LobbyApplication).middleLayer

    protected val currentGameId: String?
        get() = intent.getStringExtra(Intent.EXTRA_SUBJECT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val games = games()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, games.map { it.name })
            setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, resultOf(games[position]))
                finish()
            }
        })
    }

    /** The games offered: every lobby game but the one running. */
    protected open fun games(): List<LobbyGameInfo> =
        middleLayer.gamesRepository.lobbyGames.filter { it.id != currentGameId }

    protected open fun resultOf(game: LobbyGameInfo): Intent =
        Intent().putExtra("gameParamsResult", LaunchGameParams(game.id))

    companion object {
        fun inGameLobbyIntent(context: Context, currentGameId: String): Intent =
            Intent(context, InGameLobbyActivity::class.java).putExtra(Intent.EXTRA_SUBJECT, currentGameId)
    }
}
