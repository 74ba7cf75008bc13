/*
 * Acts as the game layer facade: it builds the download, update, favorites, jackpot, search,
 * switcher and multiple-games collaborators and turns lobby requests into downloads, updates,
 * removals and launches. State events, download errors and downloaded-game notices travel through
 * shared flows that this class creates and hands to GameDownloadHelper and GameUpdateHelper, so
 * the helpers emit and UI callers collect through getGameStateFlow and getGameDownloadErrorsFlow.
 * Most state questions go to GameWrapperFactory, which picks a wrapper per game and reports its
 * state from createDownloadInfo. init must run before launching, because launchGame uses the
 * lateinit lobby.
 */
package com.bralevo.game

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.download.GameDownloadHelper
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.game.download.GamePackageManager
import com.bralevo.game.download.GameState
import com.bralevo.game.download.GameUpdateHelper
import com.bralevo.game.dynamicload.AssetsGamesUtils
import com.bralevo.game.multiplegames.MultipleGamesManagerImpl
import com.bralevo.middle.GamesInterface
import com.bralevo.middle.Lobby
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.favorites.FavoritesImpl
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.jackpot.JackpotManager
import com.bralevo.middle.jackpot.JackpotManagerImpl
import com.bralevo.middle.model.Category
import com.bralevo.middle.network.Network
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl
import com.bralevo.middle.search.SearchImpl
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.suggestedgames.SuggestedGamesImpl
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.ext.withCommonLaunchGamePlaceholders
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.utils.AppPreferences
import com.bralevo.unified.multiple.MultipleGamesPlatform
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.unified.utils.corouatines.throttleLast
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import okhttp3.OkHttpClient

@Suppress("unused", "MemberVisibilityCanBePrivate")
class GameLayerImpl(
    private val context: Context,
    private val network: Network,
    private val userService: UserService,
    private val repository: Repository,
    private val gamesRepository: GamesRepository,
    multiDomain: MultiDomain,
    private val analytics: Analytics,
    okHttpClient: OkHttpClient,
    private val contentFilter: ContentFilter,
    settings: Settings,
    userGameService: UserGameService,
) : GameLayer {

    /**
     * Both download helpers write state changes here; getGameStateFlow merges it with favorites
     * changes for observers. MutableSharedFlow() has no replay, so a collector that subscribes
     * late misses earlier events.
     */
    private val gamesStateFlow: MutableSharedFlow<GameLayer.StateChangedEvent> = MutableSharedFlow()
    /**
     * Receives both the validation errors published below and the errors passed into
     * GameDownloadHelper; getGameDownloadErrorsFlow exposes it unchanged.
     */
    private val gameErrorsSharedFlow: MutableSharedFlow<Throwable> = MutableSharedFlow()
    /**
     * Handed to GameDownloadHelper; public so other code can observe finished downloads.
     */
    val gameDownloadedFlow: MutableSharedFlow<LobbyGameInfo> = MutableSharedFlow()

    /**
     * Supplies the Wi-Fi-only and game-limit checks used before downloads and updates.
     */
    override val gameManagement = GameManagementImpl(context, this, gamesRepository, settings)
    val search = SearchImpl(gamesRepository)
    val recentlyPlayed = RecentlyPlayedImpl(gamesRepository)
    private val suggestedGames = SuggestedGamesImpl(gamesRepository, repository)
    /**
     * Receives this layer and the recentlyPlayed instance, so switcher and recently-played data
     * use the same object.
     */
    override val gameSwitcher = GameSwitcherImpl(repository, gamesRepository, this, recentlyPlayed, contentFilter)
    private val jackpotManager = JackpotManagerImpl(userService, repository, gamesRepository, multiDomain, okHttpClient)
    private val favoritesImpl = FavoritesImpl(network, userService, gamesRepository, analytics)
    override val multipleGamesManager = MultipleGamesManagerImpl(context, gamesRepository, recentlyPlayed, userGameService)
    /**
     * Emitted only through gameUpdatedByIdNotify.
     */
    override val gameUpdatedByIdFlow = MutableSharedFlow<String>()

    /**
     * Property initializers and init blocks run in declaration order, so the provider has its
     * context before the package manager and download helpers below are created.
     */
    init {
        GameDownloadInfoProvider.context = context
    }

    private val gamePackageManager = GamePackageManager(context)
    private val downloadManager = DownloadManager.get()
    private val gameDownloadHelper = GameDownloadHelper(
        context,
        gamesRepository,
        downloadManager,
        gamePackageManager,
        gamesStateFlow,
        gameErrorsSharedFlow,
        gameDownloadedFlow,
        okHttpClient,
    )
    /**
     * Shares the state flow, download manager and package manager with gameDownloadHelper and also
     * gets that helper itself.
     */
    private val gameUpdateHelper = GameUpdateHelper(
        context,
        repository,
        gamesRepository,
        downloadManager,
        gamePackageManager,
        gamesStateFlow,
        gameDownloadHelper,
    )

    /**
     * Set true at the end of init, before the background migration of previous-build games has
     * finished.
     */
    override var isInitialized: Boolean = false
    /**
     * Assigned in init; launchGame uses it, so calling it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lobby: Lobby

    /**
     * Turned false by each regular launch and back to true 500 ms later on the main looper; game
     * switches ignore it.
     */
    private var allowedGameLaunch = true

    /**
     * When licensee game details are on, the preformatted text is returned as is, or "" if it is
     * null. Otherwise the smallest and largest bets are formatted, and the currency sign is put
     * back in the place the currency format asks for.
     */
    override fun buildGameBetPerLineString(betsArray: List<Long>?, formattedBetsPerLine: String?): String {
        if (repository.licenseeSettings.isConfigGameDetailsEnabled) {
            return formattedBetsPerLine ?: ""
        }

        // A null or empty list gives "", so maxOrNull and minOrNull below always find a value.
        val bets = (betsArray ?: listOf()).toLongArray()
        return if (bets.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            val betMax = bets.maxOrNull()!!
            val betMin = bets.minOrNull()!!
            val currencyID = repository.userInfo.balanceInfo.currencyId
            val sign = repository.currencyConfig.getCurrencySign(currencyID)
            val format = repository.currencyConfig.getCurrencyFormat(currencyID)

            val prefix: Boolean = format.isSymbolPrefix
            val withSpace: Boolean = format.isSymbolSeparatedWithSpace

            val formattedMin = userService.formatMoney(betMin)
            // Equal extremes show one amount, otherwise "min-max"; bets [10, 50, 20] give the
            // formatted 10 and 50 joined by a hyphen.
            stringBuilder.append(
                if (betMin != betMax) {
                    val formattedMax = userService.formatMoney(betMax)
                    "$formattedMin-$formattedMax"
                } else {
                    formattedMin
                },
            )
            // Removes every copy of the sign and every space from the joined text, then adds one
            // sign at the front or back. If formatMoney gave "1.00 €" and "5.00 €", the text
            // becomes "1.00-5.00" and, for a suffix format with a space, "1.00-5.00 €".
            val finalValue = stringBuilder.toString().replace(sign, "")
                                             .replace(" ", "")
            if (prefix) {
                "$sign${if (withSpace) " " else ""}$finalValue"
            } else {
                "$finalValue${if (withSpace) " " else ""}$sign"
            }
        } else {
            ""
        }
    }

    /**
     * Compares against the switcher's current game case-sensitively; Kotlin's nullable equals
     * counts two nulls as equal.
     */
    override fun isGameInForeground(gameCode: String?): Boolean {
        return gameSwitcher.currentGameInfo?.id.equals(gameCode, false)
    }

    /**
     * The asset copy returns a map whose values hold game ids; keys are ignored. Each id that
     * resolves to a lobby game has its download info marked Installed, so later getGameState calls
     * treat it as installed.
     */
    override fun copyGamesFromAssets() {
        val gamesFromAssets = AssetsGamesUtils.copyGamesFromAssets(context, gamesRepository)
        gamesFromAssets.filterValues { it.isNotEmpty() }.forEach { (_, gameIds) ->
            gameIds.forEach { gameId ->
                gamesRepository.getLobbyGame(gameId)?.let {
                    GameWrapperFactory.getGameWrapper(it).createDownloadInfo(context, it).state = GameState.Installed
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun removeUnnecessaryGames() {
        // Runs only when the licensee does not keep downloaded games.
        if (repository.licenseeSettings.isLeaveDownloadedGames.not()) {
            val installedGamesIds = mutableSetOf<String>()
            gamesRepository.getGames(true).forEach { gameInfo ->
                installedGamesIds.add(gameInfo.id)
            }
            // Every wrapper gets the id set from getGames(true) in its own coroutine, so an
            // exception in one wrapper is logged and the other wrappers still run.
            GameWrapperFactory.ALL.forEach { gameWrapper ->
                ioScopeNonCancelable.launch {
                    try {
                        gameWrapper.removeGames(context, installedGamesIds)
                    } catch (e: Exception) {
                        Logger.e(GameLayer::class.java.simpleName, e.toString())
                    }
                }
            }
        }
    }

    /**
     * The four publishers below only emit typed exceptions on the error flow; they never stop a
     * download already running.
     */
    private fun publishNoInternetError(gameInfo: GameInfo) {
        gameErrorsSharedFlow.onNext(GameLayer.NoInternetException(gameInfo))
    }

    private fun publishWifiError(gameInfo: GameInfo) {
        gameErrorsSharedFlow.onNext(GameLayer.OnlyWifiException(gameInfo))
    }

    private fun publishGameLimitError(gameInfo: GameInfo) {
        gameErrorsSharedFlow.onNext(
            GameLayer.GameLimitReachedException(gameInfo),
        )
    }

    private fun publishSpaceLimitError() {
        gameErrorsSharedFlow.onNext(
            GameLayer.NotEnoughSpaceException(),
        )
    }

    override fun isQuickSwitchSupported(gameInfo: GameInfo): Boolean {
        return GameWrapperFactory.getGameWrapper(gameInfo).isQuickSwitchSupported()
    }

    /**
     * All three conditions must hold: logged-out demo enabled in licensee settings, fun mode not
     * disabled for the game, and wrapper support.
     */
    override fun isDemoModeSupported(gameInfo: GameInfo): Boolean {
        return repository.licenseeSettings.demoMode.isLoggedOutEnabled &&
            !gameInfo.isFunModeDisabled &&
            GameWrapperFactory.getGameWrapper(gameInfo).isDemoModeSupported()
    }

    /**
     * Same as isDemoModeSupported except that it reads the logged-in demo setting.
     */
    override fun isDemoModeLoggedInSupported(gameInfo: GameInfo): Boolean {
        return repository.licenseeSettings.demoMode.isLoggedInEnabled &&
            !gameInfo.isFunModeDisabled &&
            GameWrapperFactory.getGameWrapper(gameInfo).isDemoModeSupported()
    }

    /**
     * Reads the state from the wrapper's download info for this game; the download, update, remove
     * and launch paths all branch on this value.
     */
    override fun getGameState(gameInfo: GameInfo): GameState {
        return GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(context, gameInfo).state
    }

    override fun getGameInstallationDate(game: LobbyGameInfo): Long {
        return GameWrapperFactory.getGameWrapper(game).createDownloadInfo(context, game).installationDate
    }

    override fun isFavorite(gameInfo: GameInfo): Boolean {
        return favoritesImpl.isFavorite(gameInfo)
    }

    override suspend fun addFavorite(gameInfo: GameInfo) {
        favoritesImpl.addFavorite(gameInfo)
    }

    override suspend fun removeFavorite(gameInfo: GameInfo) {
        favoritesImpl.removeFavorite(gameInfo)
    }

    override fun getFavorites(): Flow<List<LobbyGameInfo>> {
        return favoritesImpl.getFavorites()
    }

    private fun subscribe() {
        jackpotManager.onStart()
    }

    /**
     * Every favorites emission is turned into a blank state event, so observers also redraw when
     * favorites change. Events from both sources then pass through throttleLast with a 16 ms
     * window.
     */
    override fun getGameStateFlow(): Flow<GameLayer.StateChangedEvent> {
        return merge(
            gamesStateFlow,
            getFavorites().map { GameLayer.StateChangedEvent() },
        ).throttleLast(TimeUnit.MILLISECONDS.toMillis(16))
    }

    override fun getGameDownloadErrorsFlow(): Flow<Throwable> {
        return gameErrorsSharedFlow
    }

    override fun getGameDownloadProgressFlow(gameInfo: GameInfo): Flow<GameLayer.ProgressEvent> = gameDownloadHelper.getGameDownloadProgressFlow(gameInfo)

    /**
     * Returns the progress value kept in the game's download info, not a value taken from the
     * progress flow.
     */
    override fun getGameDownloadingProgress(gameInfo: GameInfo): Int {
        return GameWrapperFactory.getGameWrapper(gameInfo).createDownloadInfo(context, gameInfo).progress
    }

    @SuppressLint("CheckResult")
    override fun init(middleLayer: MiddleLayer, lobby: Lobby) {
        GameDownloadInfoProvider.reset()
        this.lobby = lobby

        initPlatforms(middleLayer, lobby)
        subscribe()

        // catch sits after onEach, so an exception thrown by subscribe is logged; after that,
        // collection of this flow ends.
        network.connectEventFlow
            .flowOn(Dispatchers.IO)
            .onEach { subscribe() }
            .onCompletion { }
            .catch { Logger.e(GameLayer::class.java.simpleName, it.toString()) }
            .launchIn(ioScopeNonCancelable)

        network.reSubscribeEventFlow
            .flowOn(Dispatchers.IO)
            .onEach { subscribe() }
            .onCompletion { }
            .catch { Logger.e(GameLayer::class.java.simpleName, it.toString()) }
            .launchIn(ioScopeNonCancelable)

        // Both helpers start only after the platform and jackpot setup.
        gameDownloadHelper.onStart()
        gameUpdateHelper.onStart()

        // The migration runs in the background, so init returns and sets isInitialized before it
        // completes.
        ioScopeNonCancelable.launch {
            try {
                downloadGamesFromPreviousBuilds()
            } catch (e: Exception) {
                Logger.e(GameLayer::class.java.simpleName, e.toString())
            }
        }

        isInitialized = true
    }

    /**
     * The game size is saved before the checks, so it is stored even when the update is rejected.
     */
    override fun updateGame(gameInfo: GameInfo, skipWifiCheck: Boolean) {
        saveGameSize(gameInfo)

        when {
            !AndroidUtils.hasConnection(context) -> {
                publishNoInternetError(gameInfo)
            }
            !skipWifiCheck && !gameManagement.checkWifiOnly() -> {
                publishWifiError(gameInfo)
            }
            else -> {
                val state = getGameState(gameInfo)
                // A running, paused or update-pending transfer is cancelled first, so the delete
                // below doesn't race a live download.
                if (state == GameState.Downloading ||
                    state == GameState.Paused ||
                    state == GameState.CheckingUpdate ||
                    state == GameState.WaitingForUpdate
                ) {
                    cancelDownload(gameInfo)
                }

                // The new download starts only in the delete callback and runs downloadGame's own
                // checks again, including the game limit.
                gameDownloadHelper.deleteGame(gameInfo) {
                    downloadGame(gameInfo, skipWifiCheck)
                }
            }
        }
    }

    override fun startGame(activity: FragmentActivity, launchGameParams: LaunchGameParams) {
        // Records the launch start time for "game_launch_success"; switchGame records nothing.
        analytics.saveEventStartTime("game_launch_success", System.currentTimeMillis())
        launchGameParams.isGameSwitch = false
        launchGame(activity, launchGameParams)
    }

    override fun switchGame(activity: FragmentActivity, launchGameParams: LaunchGameParams) {
        // Marking the launch as a switch skips the 500 ms launch block and routes to
        // gameSwitcher.onGameSwitch.
        launchGameParams.isGameSwitch = true
        launchGame(activity, launchGameParams)
    }

    override fun downloadGamesFromPreviousBuilds() {
        val gamesInfo = mutableListOf<GameInfo>()
        // Only wrappers whose engine type equals 2 are migrated.
        val gameWrappers = GameWrapperFactory.ALL.filter { it.getEngineType() == 2 }
        gameWrappers.forEach { gameWrapper ->
            if (gameWrapper.hasGamesFromPreviousBuilds(context)) {
                // Previous-build games are removed even when copying is off; only ids that still
                // resolve in gamesRepository are collected.
                val installedGameIds = gameWrapper.removeGamesFromPreviousBuilds(context)
                installedGameIds.forEach { gameId ->
                    gamesRepository.getGame(gameId)?.let { game ->
                        gamesInfo.add(game)
                    }
                }
            }
        }
        // Re-downloads go through downloadGame(gameInfo), so the Wi-Fi-only check still applies to
        // each one.
        if (repository.licenseeSettings.isCopyGamesFromPreviousBuilds) {
            gamesInfo.forEach {
                downloadGame(it)
            }
        }
    }

    override fun updateGames(gameTechnology: String) {
        gameUpdateHelper.updateGames(gameTechnology)
    }

    override fun updateGames(
        gameTechnology: String,
        gamesToUpdate: List<GameInfo>,
    ) {
        gameUpdateHelper.updateGames(gameTechnology, gamesToUpdate)
    }

    override fun getSimpleGameJackpotFlow(gameInfo: GameInfo): Flow<String> {
        return jackpotManager.getSimpleGameJackpotFlow(gameInfo)
    }

    override suspend fun getInstantJackpotList(): List<JackpotManager.JackpotInfo>? {
        return jackpotManager.getInstantJackpotList()
    }

    override fun getCategory(id: String): Category? {
        return gamesRepository.getCategory(id)
    }

    override fun getLobbyGames(category: Category): List<LobbyGameInfo> {
        return when {
            // The "recently_played" id is matched ignoring case and is built from recentlyPlayed
            // history merged by suggestedGames. Every other category comes from the repository.
            category.id.equals("recently_played", ignoreCase = true) ->
                suggestedGames.getMergedGamesList(
                    recentlyPlayed.getRecentlyPlayedList(),
                )

            else -> gamesRepository.getLobbyGames(category)
        }
    }

    override suspend fun gameUpdatedByIdNotify(id: String) {
        gameUpdatedByIdFlow.onNext(id)
    }

    /**
     * Resolves the game, checks the content filter and state, then either starts the game with
     * analytics, updates it, opens its info screen, or shows the unavailable dialog.
     */
    private fun launchGame(activity: FragmentActivity, launchGameParams: LaunchGameParams) {
        // Falls back to a repository lookup by id; if both are null it throws
        // NullPointerException.
        val gameInfo = launchGameParams.gameInfo
            ?: (
                gamesRepository.getLobbyGame(
                    launchGameParams.gameId,
                    launchGameParams.htmlGameLaunch,
                ) ?: throw NullPointerException("gameInfo == null")
            )
        // Stored back so the wrapper's startGame sees the resolved game.
        launchGameParams.gameInfo = gameInfo

        // A null from the content filter skips every branch and shows the localized "game
        // unavailable" dialog instead.
        contentFilter.filterItem(gameInfo)?.let {
            when (val gameState = getGameState(gameInfo)) {
                // A game waiting for an update is updated instead of launched, with the Wi-Fi
                // check on.
                GameState.CheckingUpdate,
                GameState.WaitingForUpdate,
                -> updateGame(gameInfo, false)
                else -> {
                    // Missing "{game_source}" becomes "unknown", which sends no source-specific
                    // event below.
                    val source = launchGameParams.analyticsParams["{game_source}"] ?: "unknown"
                    when (gameState) {
                        GameState.Installed -> {
                            // A regular launch inside the 500 ms window is logged and dropped,
                            // while a switch always passes.
                            if (allowedGameLaunch || launchGameParams.isGameSwitch) {
                                allowedGameLaunch = false
                                // Blocks repeated launches for a short time
                                Handler(Looper.getMainLooper()).postDelayed(
                                    { allowedGameLaunch = true },
                                    500L,
                                )
                                // Recently played is updated before the switcher is told, and
                                // before analytics and the wrapper launch.
                                recentlyPlayed.saveLastPlayedDate(gameInfo, Date())
                                if (launchGameParams.isGameSwitch) {
                                    gameSwitcher.onGameSwitch(context, gameInfo)
                                } else {
                                    gameSwitcher.onGameStart(context, gameInfo)
                                }
                                // Bingo and live games use gameInfo as given; others are fetched
                                // again as lobby games, and requireNotNull throws
                                // IllegalArgumentException if the lookup fails.
                                val lobbyGame = if (gameInfo.gameTechnology == GameInfo.GameTechnology.BINGO.value
                                    || gameInfo.gameTechnology == GameInfo.GameTechnology.LIVE.value
                                ) {
                                    gameInfo
                                } else {
                                    requireNotNull(gamesRepository.getLobbyGame(gameInfo.id, launchGameParams.htmlGameLaunch))
                                }
                                val gameType = lobbyGame.gameType
                                val gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo)
                                val source2 = if (launchGameParams.analyticsParams.containsKey("{source}")) {
                                    launchGameParams.analyticsParams["{source}"]
                                } else {
                                    ""
                                }
                                val quickSwitchDirection = if (launchGameParams.analyticsParams.containsKey("{quickSwitchDirection}")) {
                                    launchGameParams.analyticsParams["{quickSwitchDirection}"]
                                } else {
                                    ""
                                }

                                // Only "promo_banner", "bonus_msg" and "push_msg" add an event;
                                // the promotion event gets "{promotion_name}", or "" when that key
                                // is absent.
                                val additionalEvent = when (source) {
                                    "promo_banner" ->
                                        Events.just("game_start_promotion").withPlaceholder(
                                            "{promotion_name}",
                                            if (launchGameParams.analyticsParams.containsKey("{promotion_name}")) {
                                                launchGameParams.analyticsParams.getValue("{promotion_name}")
                                            } else { "" },
                                        )
                                    "bonus_msg" ->
                                        Events.just("game_start_bonus")
                                    "push_msg" ->
                                        Events.just("game_start_push")
                                    else -> null
                                }
                                // Events go out in order: mode event, optional source event, then
                                // "game_start". A real-mode launch from "push_msg" sends
                                // game_start_play_for_real, game_start_push and game_start, each
                                // with the same common placeholders.
                                listOfNotNull(
                                    Events
                                        .just(if (launchGameParams.isRealMode) "game_start_play_for_real" else "game_start_play_for_fun"),
                                    additionalEvent,
                                    Events.just("game_start"),
                                )
                                    .map {
                                        it.withCommonLaunchGamePlaceholders(
                                            gameInfo.id,
                                            gameType,
                                            gameType,
                                            gameWrapper.gameType,
                                            source2,
                                            source,
                                            quickSwitchDirection,
                                            lobbyGame.title,
                                        )
                                    }
                                    .forEach {
                                        analytics.sendEvent(it)
                                    }
                                // Licensee settings are copied into the params just before the
                                // wrapper starts the game.
                                launchGameParams.multipleGamesEnabled = repository.configs.licenseeSettings.isEnableMultipleGames
                                launchGameParams.brandName = repository.configs.licenseeSettings.brandName

                                gameWrapper.startGame(activity, launchGameParams)
                            } else {
                                Logger.e(GameLayer::class.java.simpleName, "game launch blocked")
                            }
                        }
                        else -> {
                            // Any state other than Installed opens the game info screen, where the
                            // game can be downloaded.
                            lobby.openGameInfo(activity, gameInfo.id, source, false)
                        }
                    }
                }
            }
        } ?: lobby.commonDialogs.builder()
            .message(I18N.get("LOBBY_GAME_INFO_GAME_UNAVAILABLE"))
            .show(activity)
    }

    /**
     * Checks run in order: connection, Wi-Fi-only (unless skipped), then the game limit. Only the
     * first failure is published, and nothing is queued.
     */
    override fun downloadGame(gameInfo: GameInfo, skipWifiCheck: Boolean) {
        when {
            !AndroidUtils.hasConnection(context) -> {
                publishNoInternetError(gameInfo)
            }
            !skipWifiCheck && !gameManagement.checkWifiOnly() -> {
                publishWifiError(gameInfo)
            }
            // A paused game skips the limit check, so its download can resume when the limit is
            // already reached.
            getGameState(gameInfo) != GameState.Paused && !gameManagement.checkGameLimit() -> {
                publishGameLimitError(gameInfo)
            }
            else -> {
                ioScopeNonCancelable.launch {
                    try {
                        // saveGameSize starts its own coroutine, so storing the size and queueing
                        // the download run at the same time and do not wait on each other.
                        saveGameSize(gameInfo)
                        gameDownloadHelper.queueDownload(gameInfo)
                    } catch (e: Exception) {
                        Logger.e(GameLayer::class.java.simpleName, e.toString())
                    }
                }
            }
        }
    }

    private fun initPlatforms(middleLayer: MiddleLayer, lobby: Lobby) {
        MultipleGamesPlatform.init(GamesInterface(context, middleLayer, lobby))
    }

    /**
     * This overload always applies the Wi-Fi-only check.
     */
    override fun downloadGame(gameInfo: GameInfo) = downloadGame(gameInfo, false)

    override fun cancelDownload(gameInfo: GameInfo) = gameDownloadHelper.cancelDownload(gameInfo)

    override fun pauseDownload(gameInfo: GameInfo) = gameDownloadHelper.pauseDownload(gameInfo, false)

    /**
     * Runs in the background; a null size leaves the stored value unchanged, and failures are only
     * logged.
     */
    private fun saveGameSize(game: GameInfo) {
        ioScopeNonCancelable.launch {
            try {
                gameDownloadHelper.getGameSize(game)?.let { size ->
                    AppPreferences.instance(context).saveGameSize(game.id, size)
                }
            } catch (e: Exception) {
                Logger.e(GameLayer::class.java.simpleName, e.toString())
            }
        }
    }

    /**
     * Each game goes through removeGame, so each one gets the cancel, delete and history cleanup.
     */
    override fun removeGames(games: List<LobbyGameInfo>) = games.forEach(::removeGame)

    /**
     * Skips the content filter, so games hidden from the lobby are included.
     */
    override fun getAllGames(): List<LobbyGameInfo> = gamesRepository.getLobbyGames(skipContentFilter = true)

    /** At the first launch, the game packages already on the device become favourites; a game run from the web has none. */
    override suspend fun initFavoriteGames() {
        // Picks games whose wrapper supports updates and whose state is Installed, and adds them
        // one after another through the suspending favorites call.
        getAllGames().filter { GameWrapperFactory.getGameWrapper(it).isSupportGameUpdates && getGameState(it) == GameState.Installed }
            .forEach { favoritesImpl.addFavorite(it) }
    }

    /**
     * In-progress transfers are cancelled before the delete; the delete gets no callback, and
     * recently-played records for the game are cleared afterwards.
     */
    override fun removeGame(gameInfo: GameInfo) {
        when (getGameState(gameInfo)) {
            GameState.Downloading,
            GameState.Paused,
            GameState.CheckingUpdate,
            GameState.WaitingForUpdate,
            -> cancelDownload(gameInfo)
            else -> {}
        }
        gameDownloadHelper.deleteGame(gameInfo, null)
        recentlyPlayed.removeRecords(gameInfo)
    }

    override suspend fun getGameSize(gameInfo: GameInfo): Long? = gameDownloadHelper.getGameSize(gameInfo)

    /**
     * Reads the size that saveGameSize stored during download or update, not a measurement of
     * files on disk.
     */
    override suspend fun getDownloadedGameSize(gameInfo: GameInfo): Long? = AppPreferences.instance(context).getGameSize(gameInfo.id)
}
