/*
 * Runs bingo HTML games by wiring a UnifiedWebViewClientBingo with three callbacks: prepare the
 * game bundle, close the game, and open an external URL. When the page asks for the bundle,
 * checkGameState looks the game up. If a download is needed, it subscribes to the game's
 * install-state flow and then starts the download; otherwise it replies at once that the bundle is
 * ready. Each state emission either reports readiness or starts a progress subscription that
 * forwards percentages to the web view. Both subscriptions run in lifecycleScope, cancel their
 * previous job before starting, and log errors.
 */
package com.bralevo.unified.html.game

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.UnifiedWebViewClientBingo
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.cancelSafely
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class HtmlGameBingoFragment : HtmlGameFragment() {

    /**
     * The current download-progress collection; at most one is kept, because
     * subscribeToGameProgress cancels the previous job before storing a new one.
     */
    private var gameProgressJob: Job? = null
    var gameStateJob: Job? = null

    /**
     * Called from the web view client; an unknown game id gets an error reply, a downloadable game
     * gets state tracking plus a download, and any other game gets an immediate ready reply.
     */
    fun checkGameState(gameId: String) {
        val gameInfo = lobby.getGameInfo(gameId)
        if (gameInfo != null) {
            lobby.checkGameNeedToDownload(gameInfo)
            if (lobby.checkGameNeedToDownload(gameInfo)) {
                subscribeToState(gameInfo)
                // The state subscription is set up before the download starts, so the state flow
                // is already being collected when the download begins.
                lobby.downloadGame(gameInfo)
            } else {
                (unifiedWebViewClient as UnifiedWebViewClientBingo).sendPrepareBundleResponse(webView)
            }
        } else {
            (unifiedWebViewClient as UnifiedWebViewClientBingo).sendPrepareBundleError(webView)
        }
    }

    fun closeGameBingo() {
        // closeGame runs in a coroutine tied to the fragment's lifecycle, so the callback returns
        // immediately and the work stops if the fragment is destroyed.
        lifecycleScope.launch {
            closeGame()
        }
    }

    fun openUrl(url: String) {
        lobby.openUrl(
            requireContext(),
            ExternalPageParams(
                url,
            )
        )
    }

    /**
     * Reached on each "not installed" state emission, so every such emission restarts the progress
     * subscription.
     */
    private fun update(gameInfo: GameInfo) {
        subscribeToGameProgress(gameInfo)
    }

    /**
     * Example: "play/[externalGameId]?a=%20" with external game id "g1" becomes "play/g1?a= " after the
     * replacement and decoding.
     */
    override fun getDecodeUrl(url: String): String =
        if (gameInfo.gameTechnology == GameInfo.GameTechnology.BINGO.value) {
            // Bingo urls carry a placeholder for the external game id
            URLDecoder.decode(url.replace(EXTERNAL_GAME_ID, gameInfo.externalGameId))
        } else {
            super.getDecodeUrl(url)
        }

    /**
     * Must run before any method here casts unifiedWebViewClient to UnifiedWebViewClientBingo,
     * since every reply to the page goes through that cast.
     */
    override fun initUnifiedWebViewClient() {
        val htcmdHandler = lobby.getGameHtcmdUrlAdapter(engineType)
        val isJSInterfaceCallsEnabled = lobby.isJsInterfaceEnabled()
        val tempGameInfo = gameInfo
        var tempBuildTechnology = tempGameInfo.gameTechnology
        // Bingo games use the settings of the bingo slots technology
        if (tempBuildTechnology == GameInfo.GameTechnology.BINGO.value) {
            tempBuildTechnology = GameInfo.GameTechnology.BINGO_SLOTS.value
        }
        // The version is read from the technology chosen above, so a BINGO game reads BINGO_SLOTS
        // settings; a null version is passed on as an empty string.
        val clientVersion = lobby.getGameTechnologySetting(tempBuildTechnology).getGameVersion(tempGameInfo.id)
        unifiedWebViewClient = UnifiedWebViewClientBingo(
            htcmdHandler,
            isJSInterfaceCallsEnabled,
            tempGameInfo,
            clientVersion ?: "",
            ::checkGameState,
            ::closeGameBingo,
            ::openUrl,
        )
    }

    private fun subscribeToGameProgress(gameInfo: GameInfo) {
        gameProgressJob?.let {
            it.cancelSafely()
            gameProgressJob = null
        }
        // Upstream work runs on Dispatchers.IO, while each percentage is sent to the web view from
        // lifecycleScope; an exception is logged and ends this collection.
        gameProgressJob = lobby.getDownloadProgress(gameInfo)
            .flowOn(Dispatchers.IO)
            .onEach { percentCompleted ->
                (unifiedWebViewClient as UnifiedWebViewClientBingo).sendProgressResponse(webView, percentCompleted)
            }.onCompletion {
            }.catch { ex ->
                Logger.e(ex)
            }.launchIn(lifecycleScope)
    }

    private fun subscribeToState(gameInfo: GameInfo) {
        gameStateJob?.let {
            it.cancelSafely()
            gameStateJob = null
        }
        // A true value tells the page the bundle is ready, and false starts or restarts progress
        // reporting; for example, a false then a true emission sends progress updates first, then
        // a ready reply.
        gameStateJob = lobby.getGameStateFlow(gameInfo)
            .flowOn(Dispatchers.IO)
            .onEach { isGameInstalled ->
                if (isGameInstalled) {
                    (unifiedWebViewClient as UnifiedWebViewClientBingo).sendPrepareBundleResponse(webView)
                } else {
                    update(gameInfo)
                }
            }.onCompletion {
            }.catch { ex ->
                Logger.e(ex)
            }.launchIn(lifecycleScope)
    }

    companion object {

        const val EXTERNAL_GAME_ID = "[externalGameId]"

        fun newInstance(
            gameInfo: LobbyGameInfo?,
            isRealMode: Boolean,
            brandName: String?,
        ): HtmlGameBingoFragment {
            // Arguments travel in a Bundle so that a recreated fragment gets them back from its
            // arguments.
            val bundle = Bundle()
            bundle.putParcelable("GAME_INFO", gameInfo)
            bundle.putBoolean("REAL_MODE", isRealMode)
            bundle.putString("BRAND_NAME", brandName)
            return HtmlGameBingoFragment().apply {
                arguments = bundle
            }
        }
    }
}
