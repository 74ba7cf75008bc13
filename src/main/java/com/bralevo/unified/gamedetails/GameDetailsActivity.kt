package com.bralevo.unified.gamedetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.databinding.FragmentGameDetailsBinding
import com.bralevo.unified.game.download.GameDownloadErrorHelper
import com.bralevo.unified.header.HeaderView
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

/**
 * The first version of a game's details screen: its icon, title, description and figures (RTP,
 * lines, bet per line, jackpot), its download state, and the buttons to download, update or play it
 * for real or demo. The game to run goes back to the caller under [MultipleGamesActivity.KEY_DATA],
 * as from the new details screen.
 */
class GameDetailsActivity : AppCompatActivity(), AlertButtonListener {

    private val middleLayer: MiddleLayer
        get() = (application as LobbyApplication).middleLayer

    private lateinit var binding: FragmentGameDetailsBinding
    private lateinit var gameInfo: LobbyGameInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentGameDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val game = intent.getStringExtra(EXTRA_GAME_ID)?.let { middleLayer.lobbyRepository.getLobbyGame(it) }
        setUpHeader(game?.name)
        if (game == null) {
            binding.gameIsUnavailableLabel.visibility = View.VISIBLE
            listOf(binding.playRealBtn, binding.playDemoBtn, binding.downloadBtn, binding.progress).forEach { it.visibility = View.GONE }
            return
        }
        gameInfo = game
        showGame()
        val gameLayer = middleLayer.gameLayer
        lifecycleScope.launch { gameLayer.getGameStateFlow().collect { if (it.gameId == null || it.gameId == game.id) showState() } }
        lifecycleScope.launch { gameLayer.getGameDownloadProgressFlow(game).collect { showState() } }
        lifecycleScope.launch { gameLayer.getSimpleGameJackpotFlow(game).collect { showRow(binding.jackpotRow, binding.jackpotValue, it) } }
        lifecycleScope.launch {
            gameLayer.getGameDownloadErrorsFlow().collect { middleLayer.lobby.commonDialogs.showGameDownloadErrorDialog(this@GameDetailsActivity, it) }
        }
    }

    /** The header in the licensee's look, as the lobby's screens show theirs: back, and the game's name as its title. */
    private fun setUpHeader(title: String?) {
        val oldStyle = middleLayer.repository.licenseeSettings.isHeaderOldStyle
        val header: HeaderView = if (oldStyle) binding.headerViewOld else binding.headerView
        (if (oldStyle) binding.headerView else binding.headerViewOld).visibility = View.GONE
        header.addMode(HeaderView.MODE_BACK)
        header.setTitleWithMode(title)
        header.listener = object : HeaderView.Listener {
            override fun onBackClicked() = onBackPressedDispatcher.onBackPressed()
            override fun onMenuClicked() {}
            override fun onSearchClicked() {}
            override fun onTitleClicked() {}
        }
    }

    private fun showGame() {
        val gameLayer = middleLayer.gameLayer
        binding.gameTitle.text = gameInfo.name
        binding.gameDetailedTitle.text = gameInfo.name
        binding.gameDescription.text = gameInfo.description
        binding.gameIsUnavailableLabel.visibility = View.GONE
        Glide.with(this).load(gameInfo.getImageIcon(ICON_TYPE, false, false, middleLayer.userService.userState.isLoggedIn)).into(binding.gameIcon)
        showRow(binding.rtpRow, binding.rtpValue, gameInfo.rtp)
        showRow(binding.linesRow, binding.linesValue, gameInfo.lines)
        showRow(binding.betPerLineRow, binding.betPerLineValue, gameLayer.buildGameBetPerLineString(gameInfo.betPerLine, gameInfo.formattedBetPerLine))
        showRow(binding.jackpotRow, binding.jackpotValue, null)
        if (middleLayer.settings.favoritesEnabled) {
            binding.iconFavourite.isSelected = gameLayer.isFavorite(gameInfo)
            binding.iconFavourite.setOnClickListener {
                val favorite = !it.isSelected
                it.isSelected = favorite
                lifecycleScope.launch { if (favorite) gameLayer.addFavorite(gameInfo) else gameLayer.removeFavorite(gameInfo) }
            }
        } else {
            binding.iconFavourite.visibility = View.GONE
        }
        binding.downloadBtn.setOnClickListener { download(skipWifiCheck = false) }
        binding.playRealBtn.setOnClickListener { finishWithGame(true) }
        binding.playDemoBtn.setOnClickListener { finishWithGame(false) }
        showState()
    }

    private fun download(skipWifiCheck: Boolean) {
        val gameLayer = middleLayer.gameLayer
        when (gameLayer.getGameState(gameInfo)) {
            GameState.Non, GameState.Paused, GameState.Failed -> gameLayer.downloadGame(gameInfo, skipWifiCheck)
            GameState.CheckingUpdate, GameState.WaitingForUpdate -> gameLayer.updateGame(gameInfo, skipWifiCheck)
            else -> {}
        }
    }

    /** A download stopped because only Wi-Fi is allowed goes on over this network when the player says so. */
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        if (requestId == GameDownloadErrorHelper.REQUEST_ID && buttonType == GameDownloadErrorHelper.BUTTON_ID_CONTINUE_DOWNLOAD) download(skipWifiCheck = true)
    }

    private fun showRow(row: View, value: TextView, text: String?) {
        row.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        value.text = text
    }

    /** Installed games show the play buttons; the others the download (or update) button, or the progress. */
    private fun showState() {
        val gameLayer = middleLayer.gameLayer
        val state = gameLayer.getGameState(gameInfo)
        val isLoggedIn = middleLayer.userService.userState.isLoggedIn
        val demo = if (isLoggedIn) gameLayer.isDemoModeLoggedInSupported(gameInfo) else gameLayer.isDemoModeSupported(gameInfo)
        val inProgress = state in listOf(GameState.Downloading, GameState.Updating, GameState.Downloaded, GameState.Installing, GameState.InstallingUpdate)
        binding.playRealBtn.visibility = if (state == GameState.Installed) View.VISIBLE else View.GONE
        binding.playDemoBtn.visibility = if (demo && state == GameState.Installed) View.VISIBLE else View.GONE
        binding.downloadBtn.visibility = if (!inProgress && state != GameState.Installed && state != GameState.Deleting) View.VISIBLE else View.GONE
        binding.progress.visibility = if (inProgress) View.VISIBLE else View.GONE
        if (inProgress) binding.progress.setProgress(gameLayer.getGameDownloadingProgress(gameInfo))
    }

    private fun finishWithGame(isRealMode: Boolean) {
        val source = intent.getStringExtra(EXTRA_GAME_SOURCE).orEmpty()
        val params = LaunchGameParams(gameInfo.id, isRealMode, GameLayer.Helper.analyticsParams(source, source), gameInfo)
        setResult(Activity.RESULT_OK, Intent().putExtra(MultipleGamesActivity.KEY_DATA, params))
        finish()
    }

    companion object {
        private const val EXTRA_GAME_ID = "gameId"
        private const val EXTRA_GAME_SOURCE = "gameSource"
        private const val ICON_TYPE = "10x10"

        fun createStartingIntent(context: Context, gameInfo: LobbyGameInfo?, gameSource: String?): Intent =
            Intent(context, GameDetailsActivity::class.java)
                .putExtra(EXTRA_GAME_ID, gameInfo?.id)
                .putExtra(EXTRA_GAME_SOURCE, gameSource)
    }
}
