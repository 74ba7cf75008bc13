package com.bralevo.unified.gamedetails.newgamedetails.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.game.download.GameState
import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.game.download.GameDownloadErrorHelper
import com.bralevo.unified.multiple.MultipleGamesActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The game details cards: the games the holder was given before the screen opened, paged
 * sideways, each with its download state and its play, demo and favourite buttons. A game to run
 * goes back to the caller as the launch params under [MultipleGamesActivity.KEY_DATA]; a broken
 * game closed unplayed is flagged under [MultipleGamesActivity.KEY_DATA_IS_BROKEN_GAME].
 */
class NewGameDetailsActivity : AppCompatActivity(), ItemStateListener, GameActionListener, AlertButtonListener {

    private val middleLayer: MiddleLayer
        get() = (application as LobbyApplication).middleLayer

    private lateinit var pager: RecyclerView
    private lateinit var adapter: NewGameDetailsAdapter
    private val attachedHolders = mutableSetOf<NewGameDetailsAdapter.GameViewHolder>()
    private val holderJobs = mutableMapOf<NewGameDetailsAdapter.GameViewHolder, Job>()
    private var itemState = ItemState.Collapsed
    private var currentPosition = RecyclerView.NO_POSITION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition()
        if (intent.getBooleanExtra(EXTRA_IS_BROKEN_GAME, false)) {
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(MultipleGamesActivity.KEY_DATA_IS_BROKEN_GAME, true))
        }
        val holder = middleLayer.gameListHolderForNewGameDetails
        val games = holder.gameInfoList
        currentPosition = savedInstanceState?.getInt(STATE_POSITION, RecyclerView.NO_POSITION) ?: RecyclerView.NO_POSITION
        val initItemState = savedInstanceState?.getString(STATE_ITEM)?.let { ItemState.valueOf(it) }
            ?: if (intent.getBooleanExtra(EXTRA_EXPANDED, false)) ItemState.Expanded else ItemState.Collapsed
        adapter = NewGameDetailsAdapter(
            middleLayer,
            intent.getStringExtra(EXTRA_GAME_SOURCE).orEmpty(),
            middleLayer.settings.favoritesEnabled,
            games.indexOfFirst { it.id == holder.selectedGameId }.coerceAtLeast(0),
            savedInstanceState?.getInt(STATE_POSITION, -1) ?: -1,
            initItemState,
            AndroidUtils.isLandscape(this),
            AndroidUtils.isTablet(this),
            this,
            this
        ) { startPostponedEnterTransition() }
        pager = RecyclerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = object : LinearLayoutManager(this@NewGameDetailsActivity, HORIZONTAL, false) {
                override fun canScrollHorizontally() = !holder.isScrollDisabled && itemState == ItemState.Collapsed
            }
            adapter = this@NewGameDetailsActivity.adapter
        }
        PagerSnapHelper().let { snapHelper ->
            snapHelper.attachToRecyclerView(pager)
            pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        snapHelper.findSnapView(recyclerView.layoutManager)?.let { onPageSelected(recyclerView.getChildAdapterPosition(it)) }
                    }
                }
            })
        }
        setContentView(pager)
        adapter.submitList(games) {
            val position = if (currentPosition >= 0) currentPosition else games.indexOfFirst { it.id == holder.selectedGameId }
            pager.scrollToPosition(position.coerceAtLeast(0))
            pager.post { onPageSelected(position.coerceAtLeast(0)) }
        }
        lifecycleScope.launch {
            middleLayer.gameLayer.getGameStateFlow().collect { event ->
                attachedHolders.filter { event.gameId == null || it.mGameInfo.id == event.gameId }.forEach(::updateGameState)
            }
        }
        lifecycleScope.launch {
            middleLayer.gameLayer.getGameDownloadErrorsFlow().collect { middleLayer.lobby.commonDialogs.showGameDownloadErrorDialog(this@NewGameDetailsActivity, it) }
        }
    }

    /** A download stopped because only Wi-Fi is allowed goes on over this network when the player says so. */
    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        if (requestId != GameDownloadErrorHelper.REQUEST_ID || buttonType != GameDownloadErrorHelper.BUTTON_ID_CONTINUE_DOWNLOAD) return
        val gameInfo = extras?.getParcelable<GameInfo>(GameDownloadErrorHelper.GAME_INFO) ?: return
        when (middleLayer.gameLayer.getGameState(gameInfo)) {
            GameState.Non, GameState.Paused -> middleLayer.gameLayer.downloadGame(gameInfo, true)
            GameState.CheckingUpdate -> middleLayer.gameLayer.updateGame(gameInfo, true)
            else -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_POSITION, currentPosition)
        outState.putString(STATE_ITEM, itemState.name)
    }

    private fun onPageSelected(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        currentPosition = position
        adapter.updateCurrentItemPositionInPager(position)
        attachedHolders.forEach { if (it.adapterPosition == position) it.startAutoScrollText() else it.stopAutoScrollText() }
        attachedHolders.firstOrNull { it.adapterPosition == position }?.updateAccessibility()
    }

    /** What a card shows for its game's download state and the player's login. */
    private fun visualGameState(gameInfo: LobbyGameInfo): VisualGameState {
        val gameLayer = middleLayer.gameLayer
        val isLoggedIn = middleLayer.userService.userState.isLoggedIn
        val demo = if (isLoggedIn) gameLayer.isDemoModeLoggedInSupported(gameInfo) else gameLayer.isDemoModeSupported(gameInfo)
        return when (gameLayer.getGameState(gameInfo)) {
            GameState.Non -> VisualGameState.Non
            GameState.Downloading -> VisualGameState.Downloading(gameLayer.getGameDownloadingProgress(gameInfo))
            GameState.Updating -> VisualGameState.Updating(gameLayer.getGameDownloadingProgress(gameInfo))
            GameState.Paused -> VisualGameState.Paused
            GameState.Downloaded -> VisualGameState.Downloaded
            GameState.Installing -> VisualGameState.Installing
            GameState.InstallingUpdate -> VisualGameState.InstallingUpdate
            GameState.Failed -> VisualGameState.Failed
            GameState.Deleting -> VisualGameState.Deleting
            GameState.Installed ->
                if (isLoggedIn) VisualGameState.InstalledLoggedIn(demo) else VisualGameState.InstalledLoggedOut(demo)
            GameState.WaitingForUpdate ->
                if (isLoggedIn) VisualGameState.WaitingForUpdateLoggedIn(demo) else VisualGameState.WaitingForUpdateLoggedOut(demo)
            GameState.CheckingUpdate -> VisualGameState.CheckingUpdate(demo)
        }
    }

    private fun updateGameState(holder: NewGameDetailsAdapter.GameViewHolder) {
        holder.bindUpdateUIGameState(visualGameState(holder.mGameInfo))
    }

    override fun onViewAttachedToWindow(holder: NewGameDetailsAdapter.GameViewHolder) {
        attachedHolders += holder
        updateGameState(holder)
        val gameInfo = holder.mGameInfo
        holderJobs.remove(holder)?.cancel()
        holderJobs[holder] = lifecycleScope.launch {
            launch { middleLayer.gameLayer.getGameDownloadProgressFlow(gameInfo).collect { updateGameState(holder) } }
            middleLayer.gameLayer.getSimpleGameJackpotFlow(gameInfo).collect { holder.bindUpdateSubtitle(it) }
        }
    }

    override fun onViewDetachedFromWindow(holder: NewGameDetailsAdapter.GameViewHolder) {
        attachedHolders -= holder
        holderJobs.remove(holder)?.cancel()
    }

    override fun onItemStateChange(itemState: ItemState) {
        this.itemState = itemState
    }

    override fun onGoToItem(position: Int) {
        pager.smoothScrollToPosition(position)
    }

    /** The neighbours fade out while the current card unfolds over them. */
    override fun onTransitionChange(progress: Float) {
        attachedHolders.forEach { if (it.adapterPosition != currentPosition) it.itemView.alpha = 1f - progress.coerceIn(0f, 1f) }
    }

    override fun onFavoriteGameIconClicked(gameInfo: LobbyGameInfo, isFavorite: Boolean) {
        lifecycleScope.launch {
            if (isFavorite) middleLayer.gameLayer.addFavorite(gameInfo) else middleLayer.gameLayer.removeFavorite(gameInfo)
        }
    }

    override fun onRunGame(gameInfo: LobbyGameInfo, analyticsParams: Map<String, String>) =
        finishWithGame(LaunchGameParams(gameInfo.id, isRealMode = true, analyticsParams = analyticsParams, gameInfo = gameInfo))

    override fun onRunGameForDemo(gameInfo: LobbyGameInfo, analyticsParams: Map<String, String>) =
        finishWithGame(LaunchGameParams(gameInfo.id, isRealMode = false, analyticsParams = analyticsParams, gameInfo = gameInfo))

    private fun finishWithGame(params: LaunchGameParams) {
        setResult(Activity.RESULT_OK, Intent().putExtra(MultipleGamesActivity.KEY_DATA, params))
        finish()
    }

    companion object {
        private const val EXTRA_GAME_SOURCE = "gameSource"
        private const val EXTRA_EXPANDED = "expanded"
        private const val EXTRA_IS_BROKEN_GAME = "isBrokenGame"
        private const val STATE_POSITION = "position"
        private const val STATE_ITEM = "itemState"

        /** The games to page come from the middle layer's holder, filled before this starts. */
        fun makeIntent(context: Context, gameInfo: LobbyGameInfo, gameSource: String?, expanded: Boolean, isBrokenGame: Boolean): Intent =
            Intent(context, NewGameDetailsActivity::class.java)
                .putExtra(EXTRA_GAME_SOURCE, gameSource)
                .putExtra(EXTRA_EXPANDED, expanded)
                .putExtra(EXTRA_IS_BROKEN_GAME, isBrokenGame)
    }
}
