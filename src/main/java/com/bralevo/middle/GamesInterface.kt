/*
 * Connects a running game to lobby and platform services by implementing GamesLobbyInterface on
 * top of a MiddleLayer and a Lobby. Most members are thin delegates. Screens, dialogs, widgets and
 * navigation go to Lobby. Configuration and user info are read from the repository. Balance, login
 * and net-position streams come from the user service. Download and install state comes from the
 * game layer. A smaller set of members derive values: they combine licensee or regulation settings
 * with the current real/fun mode and login state. Those results are recomputed on every read, so
 * they follow later changes in mode or login. The property setters write straight through to the
 * shared settings and user game service, so the change is visible to every other holder of the
 * same MiddleLayer.
 */
package com.bralevo.middle

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.bralevo.game.GameWrapperFactory
import com.bralevo.game.download.GameState
import com.bralevo.game.web.Html5HtcmdConfigUrlAdapter
import com.bralevo.gameplatform.GameLaunchMode
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel
import com.bralevo.gameplatform.overlay.view.game.IHelpSearchField
import com.bralevo.gameplatform.overlay.view.game.IRegulationButton
import com.bralevo.middle.data.Repository
import com.bralevo.middle.leaderboard.ILeaderboardHelper
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.unified.HtmlMenuFragmentInterface
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.GamePreferences
import com.bralevo.unified.commons.GamesLobbyInterface
import com.bralevo.unified.commons.IMSEngagementMessagesManager
import com.bralevo.unified.commons.IRegulationManager
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.analytics.SimpleAnalytics
import com.bralevo.unified.commons.analytics.SimpleStatistics
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.game.QuickGameSwitch
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.commons.model.BalanceState
import com.bralevo.unified.commons.model.CurrencyFormat
import com.bralevo.unified.commons.model.GameEngine
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameIntegrationInterface
import com.bralevo.unified.commons.model.GameTechnologySetting
import com.bralevo.unified.commons.model.LicenseeSettings
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.NetPosition
import com.bralevo.unified.commons.model.RegulationConfig
import com.bralevo.unified.commons.model.RegulationResponse
import com.bralevo.unified.commons.model.RegulationType
import com.bralevo.unified.commons.model.UserInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.regulation.panel.RegulationPanelConfig
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter
import com.bralevo.unified.network.NCNetworkManager
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.utils.Utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds no mutable state of its own: every override either forwards to a MiddleLayer or Lobby
 * member or derives its answer from them at call time. The context passed in is kept and used for
 * language lookup and resource reads.
 */
class GamesInterface(
    private val context: Context,
    val middleLayer: MiddleLayer,
    val lobby: Lobby
) : GamesLobbyInterface {
    /**
     * These references are taken from middleLayer once, when the object is built. Some members
     * further down read middleLayer's properties on each call instead, for example
     * middleLayer.repository.
     */
    private val network = middleLayer.network
    private val repository = middleLayer.repository
    private val multiDomain = middleLayer.multiDomain
    private val gamesRepository = middleLayer.gamesRepository
    private val settings = middleLayer.settings
    private val gameLayer = middleLayer.gameLayer
    private val userService = middleLayer.userService
    private val umsService = middleLayer.umsService
    private val gameAdvisorManager = middleLayer.gameAdvisorManager

    /**
     * Exposes the whole repository under the GPAS config container name, so callers get the same
     * object used for every lookup in this class.
     */
    override val gpasConfigContainer: Repository
        get() = repository

    override val realityCheckDialogs: RealityCheckDialogs
        get() = lobby.realityCheckDialogs

    override val commonDialogs: CommonDialogs
        get() = lobby.commonDialogs

    override val analytics: SimpleAnalytics
        get() = middleLayer.analytics

    /**
     * True when the repository returns a game for the id. searchFullGameList is passed through and
     * decides whether the wider game list is searched.
     */
    override fun isGameExists(gameId: String, searchFullGameList: Boolean) =
        gamesRepository.getGame(gameId, searchFullGameList) != null

    override fun isGameInstalled(gameId: String, launchGameParams: LaunchGameParams?): Boolean {
        // Falls back to the game info carried by the launch params when the repository doesn't know the game
        val game = gamesRepository.getGame(gameId, launchGameParams?.htmlGameLaunch ?: false)
            ?: launchGameParams?.gameInfo
        // Only the Installed state counts. A game that is downloading or not yet downloaded
        // reports false here.
        return game != null && gameLayer.getGameState(game) == GameState.Installed
    }

    override fun getIntegrationType(gameTechnology: GameInfo.GameTechnology) =
        lobby.getIntegrationType(gameTechnology)

    /**
     * The incoming id is looked up as an external game id, not as the internal id that getGame
     * takes.
     */
    override fun getGameInfo(gameId: String) =
        gamesRepository.getGameByExternalGameId(gameId)

    override val gameBalanceStateFlow: Flow<BalanceState>
        get() = userService.gameBalanceStateFlow

    override fun getRealGameBalance() {
        userService.getRealGameBalance()
    }

    override val waitingMessagesManager: WaitingMessagesManager
        get() = middleLayer.waitingMessagesManager

    override val popupMessageManager: IMSEngagementMessagesManager
        get() = middleLayer.popupMessagesManager

    override val userStateFlow: Flow<UserState> get() =
        userService.userStateFlow

    override val statistics: SimpleStatistics
        get() = middleLayer.statistics

    override val flowId: String?
        get() = middleLayer.userService.flowId

    override fun getFreeSpinsNotificationView(
        context: Context,
        container: ViewGroup
    ): INotificationPanel {
        return lobby.getFreeSpinsNotificationView(context, container)
    }

    override fun getGoldenChipsNotificationView(
        context: Context,
        container: ViewGroup
    ): INotificationPanel {
        return lobby.getGoldenChipsNotificationView(context, container)
    }

    /**
     * The !! makes this throw NullPointerException when licensee settings carry no default
     * language, so callers rely on it being configured.
     */
    override val defaultLanguage: String
        get() = repository.configs.licenseeSettings.language.defaultLanguage!!

    /**
     * Sign and format below are both resolved from the currency id in the current user's balance
     * info, so they follow that user's currency.
     */
    override val currencySign: String
        get() = repository.currencyConfig.getCurrencySign(repository.userInfo.balanceInfo.currencyId)

    override fun formatMoney(balanceInCents: Long): String {
        return userService.formatMoney(balanceInCents)
    }

    override val currencyFormat: CurrencyFormat
        get() = repository.currencyConfig.getCurrencyFormat(repository.userInfo.balanceInfo.currencyId)

    /**
     * Reads gameLockScreen from licensee settings on every call, so a refreshed configuration
     * takes effect without rebuilding this object.
     */
    internal class GameLockScreenInterface(private val repository: Repository) : GamesLobbyInterface.GameLockScreen {
        override fun isGameLocked(gameId: String): Boolean {
            val gameLocker = repository.configs.licenseeSettings.gameLockScreen
            // A game counts as locked only when a lock config exists, is enabled and names this
            // game. A missing config means nothing is locked.
            return gameLocker != null && gameLocker.isEnabled && gameLocker.isGameLocked(gameId)
        }

        override fun validatePassword(password: String): Boolean {
            val gameLocker = repository.configs.licenseeSettings.gameLockScreen
            // Compares against the configured password whether or not the lock is enabled. With no
            // lock config the left side is null, and a non-null password never equals it, so the
            // result is false.
            return gameLocker?.password == password
        }
    }

    /**
     * Built once with the repository reference captured at construction.
     */
    override val gameLockScreen: GamesLobbyInterface.GameLockScreen = GameLockScreenInterface(repository)

    override fun getNetPositionFlow(isGameRoundActive: Flow<Boolean>): Flow<NetPosition> {
        // combine emits only after both flows have produced a first value, and then again on every
        // change of either. Each emission pairs the latest net position with the latest round
        // flag.
        return combine(
            middleLayer.userService.netPositionFlow,
            isGameRoundActive,
        ) { netPosition, gameRoundActive -> netPosition to gameRoundActive }
            .filter { (_, gameRoundActive) -> !gameRoundActive }
            .map { (netPosition, _) -> netPosition }
    }

    override fun getMenuAlertView(context: FragmentActivity, container: ViewGroup): View {
        return lobby.getMenuAlertView(context, container)
    }

    override fun getMenuAlertLeaderboardView(
        context: FragmentActivity,
        container: ViewGroup
    ): View {
        return lobby.getMenuAlertLeaderboardView(context, container)
    }

    override fun getGameHtcmdUrlAdapter(@GameEngine.Type engineType: Int): HtcmdUrlAdapter? {
        return when (engineType) {
            // Engine types 3 and 4 get a new adapter on each call, built from the command mapping
            // config as it stands at that moment. Every other type returns null, meaning no htcmd
            // URL adapting.
            3, 4 -> Html5HtcmdConfigUrlAdapter(
                repository.commandMappingConfig.get()
            )

            else -> null
        }
    }

    override fun ignoreNavigation(pageType: String): Boolean {
        // A missing list of no-navigation URLs is treated as allowing navigation for every page
        // type.
        return repository.configs.urlsConfig.noNavigationUrls?.contains(pageType) ?: false
    }

    override fun createGameLoadingScreen(
        context: Context,
        container: ViewGroup,
        gameId: String
    ): IGameLoadingScreenView {
        // The watermark flag is read from the repository on each call and passed to the lobby with
        // the other arguments.
        return lobby.createGameLoadingScreen(context, container, gameId, repository.isWatermarkOnLoadingScreenEnabled)
    }

    override fun createMultipleGamesWheel(
        context: Context,
        container: ViewGroup,
        alignRight: Boolean
    ): MultipleGamesWheel {
        return lobby.createMultipleGamesWheel(context, container, alignRight)
    }

    override fun createQuickGameSwitch(context: Context, container: ViewGroup): QuickGameSwitch? {
        // Returns null when quick game switching is disabled for the licensee, so callers must
        // handle a missing switch.
        return if (middleLayer.repository.licenseeSettings.isQuickGameSwitchingEnabled) {
            lobby.createQuickGameSwitch(context, container)
        } else {
            null
        }
    }

    override fun applyGameSplashScreenBackgroundStyle(view: View) {
        // Any missing step in the chain (style, content style or colour) leaves the view's
        // background untouched. A colour string that Color.parseColor can't read throws
        // IllegalArgumentException.
        repository.commonStyles.getConfigStyle("screen_splash:game_splash_screen")
            ?.getContentStyle(STYLE_BACKGROUND)
            ?.backgroundColor
            ?.let { view.setBackgroundColor(Color.parseColor(it)) }
    }

    override fun openSubmenu(context: Context, parentId: String, noDeposit: Boolean) {
        lobby.openSubmenu(context, parentId, noDeposit)
    }

    override fun openExternalPage(context: Context, url: String, title: String?, gameId: String?) {
        lobby.openExternalPage(context, url, title, gameId)
    }

    override fun openUrl(context: Context, externalPageParams: ExternalPageParams) {
        lobby.openUrl(context, externalPageParams)
    }

    override fun openChat(context: FragmentActivity) {
        lobby.openChat(context)
    }

    override fun openSampleUrl(context: Context, title: String?, url: String) {
        lobby.openSampleUrl(context, title, url)
    }

    override fun openDepositPage(context: Context, submenuSupported: Boolean) {
        lobby.openDeposit(context, submenuSupported)
    }

    override fun openGameHistory(context: Context, gameCode: String) {
        lobby.openGameHistory(context, gameCode)
    }

    override fun updateNeedCloseGame(needClose: Boolean) {
        // Stores the flag on the shared helper; the needCloseGame property further down reads it
        // back from the same place.
        middleLayer.velveTecHelper.needCloseGame = needClose
    }

    override fun addGameMenuButton(
        layout: ViewGroup,
        isRealMode: Boolean,
        targetFragmentInterface: HtmlMenuFragmentInterface,
        gameInfo: LobbyGameInfo
    ): ImageView {
        return lobby.addGameMenuButton(layout, isRealMode, targetFragmentInterface, gameInfo)
    }

    override fun showSuitePage(context: Context, suite: String, subpage: String) {
        // The work is launched on a non-cancelable IO scope and this method returns at once. The
        // analytics event is sent before the suite page is opened, and both run even if the
        // caller's lifecycle ends first.
        ioScopeNonCancelable.launch {
            sendSuitePageAnalytics(suite)
            lobby.openSuitePage(context, suite, subpage)
        }
    }

    /**
     * Uses the given key as the event name and fills its {shop_source} placeholder with
     * engagement_msg. Every event sent this way is therefore attributed to engagement messages.
     */
    fun sendSuitePageAnalytics(analyticsKey: String) {
        middleLayer.analytics.sendEvent(
            Events.just(analyticsKey)
                .withPlaceholder("{shop_source}", "engagement_msg")
        )
    }

    override fun getExternalGameId(gameId: String): String? {
        // Returns null when the repository has no game for the id.
        return middleLayer.gamesRepository.getGame(gameId)?.externalGameId
    }

    override fun convertToImsGameId(externalGameId: String): String {
        return middleLayer.gamesRepository.getImsGameId(externalGameId)
    }

    override fun sendReloadGameAnalytics(analyticsEvent: AnalyticsEvent, gameInfo: GameInfo) {
        // Fills the {game_type} placeholder with the game type reported by the wrapper built for
        // this game, then sends the event.
        middleLayer.analytics.sendEvent(
            analyticsEvent.withPlaceholder(
                "{game_type}",
                GameWrapperFactory.getGameWrapper(gameInfo).gameType
            )
        )
    }

    /**
     * Emits only for events of this game. True means playable: either installed, or without a
     * package that updates and so with nothing to download.
     */
    override fun getGameStateFlow(gameInfo: GameInfo): Flow<Boolean> {
        // Emissions from the game layer carry only an id, so the current state is re-read from
        // gameLayer for every matching event. Two events in a row can therefore map to the same
        // value.
        return gameLayer.getGameStateFlow()
            .filter { it.gameId == gameInfo.id }
            .map { (gameLayer.getGameState(gameInfo) == GameState.Installed) || (!GameWrapperFactory.getGameWrapper(gameInfo).isSupportGameUpdates) }
    }

    override val gamesDownloadStateFlow: Flow<Unit>
        get() = middleLayer.gameLayer.getGameStateFlow().map { }

    override fun checkGameIsInstalled(gameInfo: GameInfo) =
        gameLayer.getGameState(gameInfo) == GameState.Installed

    override fun checkGameNeedToDownload(gameInfo: GameInfo) =
        gameLayer.getGameState(gameInfo) == GameState.Non

    override fun getDownloadProgress(gameInfo: GameInfo): Flow<Int> {
        // Keeps only the progress number from each emission of the per-game progress flow.
        return gameLayer
            .getGameDownloadProgressFlow(gameInfo)
            .map { it.progress }
    }

    override fun downloadGame(gameInfo: GameInfo) {
        gameLayer.downloadGame(gameInfo)
    }

    override fun launchGame(activity: FragmentActivity, params: LaunchGameParams) {
        gameLayer.startGame(activity, params)
    }

    override fun switchGame(activity: FragmentActivity, params: LaunchGameParams) {
        gameLayer.switchGame(activity, params)
    }

    override fun removeGame(gameId: String) {
        // An id the repository doesn't know is ignored without error.
        gamesRepository.getGame(gameId)?.let {
            gameLayer.removeGame(it)
        }
    }

    override fun shareApplication(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        // The localized invite text is used as a format string, with the share path filled in. The
        // result is parsed as HTML, so markup in the translation turns into styled text.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            Html.fromHtml(
                String.format(
                    I18N.get("SHARE_DIALOG_INVITE_MESSAGE"),
                    middleLayer.repository.defaultUrlsConfig.sharePath
                )
            )
        )
        intent.type = "text/html"
        // The chooser lets the user pick the sharing app, with a title taken from localization.
        context.startActivity(
            Intent.createChooser(
                intent,
                I18N.get("SHARE_DIALOG_INVITE_TITTLE")
            )
        )
    }

    override fun showShareDialog(activity: FragmentActivity) {
        // Nothing happens when sharing is disabled for the licensee.
        if (repository.licenseeSettings.isShareEnabled) {
            val configStyle = middleLayer.repository.commonStyles.getConfigStyle("popup_shared:share_dialog")
            // Expects the share dialog style to exist and to hold an image URL. If either is
            // absent, the !! throws NullPointerException.
            commonDialogs.showShareDialog(activity, configStyle?.getContentStyle(DIALOG_IMAGE)?.imageUrl!!)
        }
    }

    override fun getGameTechnology(gameId: String): GameInfo.GameTechnology? {
        val game = middleLayer.gamesRepository.getGame(gameId)
        if (game != null) {
            // The stored technology string is parsed by GameTechnology.fromString. An unknown game
            // returns null before any parsing.
            return GameInfo.GameTechnology.fromString(game.gameTechnology)
        }
        return null
    }

    override fun getLobbyGameInfo(gameId: String): LobbyGameInfo? =
        gamesRepository.getLobbyGame(gameId)

    override fun updateBusyStateButton(button: ImageView, isBusy: Boolean, gameInfo: LobbyGameInfo) {
        lobby.updateBusyStateButton(button, isBusy, gameInfo)
    }

    override suspend fun getUrl(
        urlType: String,
        gameCode: String?,
        overriddenPlaceholders: Map<String, String>
    ): String {
        // When there is no game code the map stays empty and only overriddenPlaceholders can fill
        // game values.
        val placeholders = HashMap<String, String>()
        if (gameCode != null) {
            // The same code is stored under both game_code and gamecode.
            placeholders["game_code"] = gameCode
            placeholders["gamecode"] = gameCode
        }
        return middleLayer.getUrls.getUrl(urlType, placeholders, overriddenPlaceholders)
    }

    override suspend fun getUrl(
        urlTypeString: String,
        gameId: String,
        gameVersion: String,
        tableId: String?,
        networkId: String?,
        physicalTableId: String?,
        overriddenPlaceholders: Map<String, String>
    ): String {
        // Missing table/network ids are substituted with empty values
        val placeholders = HashMap<String, String>()
        placeholders["game_code"] = gameId
        placeholders["gamecode"] = gameId
        placeholders["game_version"] = gameVersion
        placeholders["table_id"] = tableId ?: ""
        placeholders["network_id"] = networkId ?: ""
        placeholders["physical_table_id"] = physicalTableId ?: ""
        // The placeholders built here and the overrides are passed to getUrls as separate
        // arguments.
        return middleLayer.getUrls.getUrl(urlTypeString, placeholders, overriddenPlaceholders)
    }

    override fun getHelpSearchField(context: Context): IHelpSearchField {
        return lobby.getHelpSearchField(context)
    }

    override val isSslIgnoreEnabled: Boolean get() = repository.licenseeSettings.isIgnoreSslErrors

    /**
     * Returns an empty string on any failure: unknown game, missing technology, technology without
     * settings, settings without a resources folder, or an exception. The first four cases log a
     * warning and the exception case logs an error, each with the PG prefix.
     */
    override fun getResourcesServerUrl(gameId: String): String {
        var result = ""
        try {
            val game = gamesRepository.getGame(gameId, true)
            if (game != null && game.gameTechnology != null) {
                val gameTechnologiesSettings = middleLayer.repository.configs.gameContent.gameTechnologiesSettings
                val settings = gameTechnologiesSettings[game.gameTechnology]
                if (settings != null) {
                    val setting = settings.setting
                    setting.gameResourcesFolder?.let {
                        // Example: a folder "games/html5" and a version "2.1" for this id give
                        // "games/html5/2.1". That relative path is then resolved against the
                        // processed CDN path with a trailing slash.
                        val relPath = it + "/" + setting.getGameVersion(gameId)
                        // The configured CDN path is passed through multiDomain.processUrl before
                        // use, and a slash is appended so the relative path resolves beneath it.
                        val gamesCdn = multiDomain.processUrl(
                            repository.licenseeEnvironmentConfig.gamesCdnPath
                        ) + "/"
                        result = Utils.resolveRelativePath(relPath, gamesCdn)
                    } ?: run {
                        Logger.w("PG: Games folder not set " + game.gameTechnology)
                    }
                } else {
                    Logger.w("PG: No settings for game " + game.gameTechnology)
                }
            } else {
                Logger.w("PG: No game technology for $gameId")
            }
        } catch (e: Exception) {
            Logger.e("PG: Can't resolve full path for $gameId", e)
        }
        return result
    }

    override fun getGameVersionById(gameId: String): String {
        val gameTechnologiesSettings = repository.configs.gameContent.gameTechnologiesSettings
        val game = gamesRepository.getGame(gameId, true)
        // Falls back to an empty string when the game, its technology settings or the version
        // lookup gives null.
        return gameTechnologiesSettings[game?.gameTechnology]?.setting?.getGameVersion(gameId) ?: ""
    }

    override fun getClockWidget(context: Context): IGameRegulationBarView {
        return lobby.getClockWidget(context)
    }

    override fun getRegulationButton(root: ViewGroup): IRegulationButton {
        return lobby.getRegulationButton(root)
    }

    override fun showGameAdvisor(
        gameId: String,
        activity: FragmentActivity,
        requestCode: Int,
        requestData: Bundle
    ) {
        // The lobby method takes the same values as this one in a different order: activity,
        // request code, game id, then data.
        lobby.openGameAdvisor(activity, requestCode, gameId, requestData)
    }

    override suspend fun hasGameAdvisor(gameId: String): Boolean {
        return gameAdvisorManager.hasGameAdvisorData(gameId)
    }

    override fun shouldShowGameAdvisorOnExit(): Boolean {
        // The advisor is offered on exit unless the setting that hides it temporarily is on.
        return !settings.isGameAdvisorTemporaryHidden
    }

    override suspend fun logout() {
        middleLayer.userService.logout()
    }

    override fun isDepositUrl(url: String?): Boolean {
        return middleLayer.getUrls.isDepositUrl(url)
    }

    override fun openGameInfo(context: Context, nextGameId: String, gameSource: String, isBrokenGame: Boolean) {
        lobby.openGameInfo(context, nextGameId, gameSource, isBrokenGame)
    }

    override val leaderboardHelper: ILeaderboardHelper
        get() = middleLayer.leaderboardHelper

    override val totalBalanceFlow: Flow<Long> get() =
        userService.totalBalanceFlow

    /**
     * Reads and writes go straight to the shared user game service, so every holder of that
     * service sees a change made here.
     */
    override var isRealMode: Boolean
        get() = middleLayer.userGameService.isRealMode
        set(value) {
            middleLayer.userGameService.isRealMode = value
        }

    override var isLeftHanded: Boolean
        get() = settings.isLeftHanded
        set(value) {
            settings.isLeftHanded = value
        }

    override var isSoundEnabled: Boolean
        get() = settings.isSoundEnabled
        set(value) {
            settings.isSoundEnabled = value
        }

    /**
     * Checked in order. Real mode always wins. Otherwise a logged-in user on a licensee with
     * logged-in demo enabled gets FUN_IN_REAL_MODE, and everyone else gets FUN_MODE. Example:
     * logged in, demo-logged-in disabled, not real gives FUN_MODE.
     */
    override val gameLaunchMode: GameLaunchMode
        get() = when {
            isRealMode -> GameLaunchMode.REAL_MODE
            middleLayer.userService.userState.isLoggedIn && isDemoModeLoggedInEnabled && !isRealMode ->
                GameLaunchMode.FUN_IN_REAL_MODE
            else -> GameLaunchMode.FUN_MODE
        }

    override fun gameModeFlow(): Flow<Boolean> {
        return middleLayer.userGameService.gameModeFlow()
    }

    override val gamePreferences: GamePreferences get() =
        middleLayer.gamePreferences

    override val userInfo: UserInfo
        get() = repository.userInfo

    override val brandName: String
        get() = middleLayer.repository.configs.licenseeSettings.brandName.orEmpty()

    override val licenseeName: String
        get() = middleLayer.repository.configs.licenseeSettings.licenseeName

    /**
     * Resolved through the language manager with the context passed in at construction, and
     * returned as its ISO code.
     */
    override val language: String
        get() = middleLayer.languageManager.getLocalizedLanguage(context).isoCode

    override val userGameService: UserGameService
        get() = middleLayer.userGameService

    override val isDemoModeLoggedInEnabled: Boolean
        get() = repository.licenseeSettings.demoMode.isLoggedInEnabled

    override val sessionStartTime: Long
        get() = middleLayer.userService.lastUserSessionStartTime

    override val needCloseGame: Boolean
        get() = middleLayer.velveTecHelper.needCloseGame

    override suspend fun makeVelveTecCheck(activity: FragmentActivity?) {
        if (activity == null) {
            // Without an activity the helper's no-argument variant is used; with one, the
            // activity's support fragment manager is passed.
            middleLayer.velveTecHelper.showDialogIfNeeded()
        } else {
            middleLayer.velveTecHelper.showDialogIfNeeded(activity.supportFragmentManager)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration, activity: FragmentActivity) {
        middleLayer.onConfigurationChanged(newConfig, activity)
    }

    override fun addLeaderBoardFragment(
        fragmentManager: FragmentManager,
        container: Int
    ) {
        lobby.addLeaderBoardFragment(fragmentManager, container)
    }

    override fun onGameClosed(gameId: String) {
        // Tells the game switcher that the game closed. onGameDispose below separately clears the
        // game's advisor cache entry.
        gameLayer.gameSwitcher.onGameClose(gameId)
    }

    override fun onGameDispose(gameId: String) {
        gameAdvisorManager.removeFromCache(gameId)
    }

    override fun getUserSessionTimerFormat(): String {
        // The user session and game session formats below both read the same timer format field of
        // the panel config, so they always return the same string.
        return getRegulationPanelConfig().timer.format
    }

    override fun getGameSessionTimerFormat(): String {
        return getRegulationPanelConfig().timer.format
    }

    override fun showLogin(activity: FragmentActivity, requestCode: Int, gameId: String?) {
        // With no connection the login screen is not opened. A localized no-internet dialog with
        // request id 1 is shown instead.
        if (!AndroidUtils.hasConnection(activity)) {
            commonDialogs.builder()
                .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
                .requestId(1)
                .show(activity)
        } else {
            lobby.openLogin(activity, requestCode, gameId)
        }
    }

    override fun showBlockedGameDialog(fragmentManager: FragmentManager) {
        lobby.showBlockedGameDialog(fragmentManager)
    }

    override fun showDebugWindow(fragmentManager: FragmentManager) {
        lobby.showDebugWindow(fragmentManager)
    }

    override fun showGameRestrictionDialog() {
        // Only sets a flag on the verification helper; this method shows no dialog itself.
        middleLayer.userVerificationHelper.isShowGameRestrictionDialog = true
    }

    override val isUserVerified: Boolean
        get() = !middleLayer.userVerificationHelper.isShowRealGameRestriction

    override val offlineNetworkManager: NCNetworkManager get() =
        network.offlineNetworkManager

    override val networkManager: NCNetworkManager get() =
        network.networkManager

    override fun getGameIntegrationInterface(integrationType: GameInfo.IntegrationType): GameIntegrationInterface? {
        return gamesRepository.getGameIntegrationInterface(integrationType)
    }

    override fun getNotificationView(context: Context, container: ViewGroup): INotificationPanel {
        return lobby.getNotificationView(context, container)
    }

    override fun hasServerTimeSetting(): Boolean {
        return repository.configs.licenseeSettings.statusBar.isServerTimeEnabled
    }

    /**
     * Requires both the user setting and the licensee status-bar flag. The setter writes only the
     * user setting, so after setting true the getter still returns false while the licensee flag
     * is off.
     */
    override var isServerTimeEnabled: Boolean
        get() = settings.isServerTimeEnabled && middleLayer.repository.configs.licenseeSettings.statusBar.isServerTimeEnabled
        set(value) {
            settings.isServerTimeEnabled = value
        }

    override val hasInGameLobby: Boolean
        get() = repository.licenseeSettings.isInGameLobbyEnabled

    override suspend fun getServerTimeOffset(): ServerTimeOffsetInfo {
        return umsService.getServerTimeOffset()
    }

    override suspend fun getServerTimeLoginOffset(): Long {
        return umsService.getServerTimeLoginOffset()
    }

    override fun showInGameLobby(activity: FragmentActivity, requestCode: Int, currentGameId: String) {
          lobby.openInGameLobby(activity, requestCode, currentGameId)
    }

    override fun getLoginEventFlow(): Flow<LoginEvent> {
        return middleLayer.userService.loginEventFlow
    }

    override val reconnectionManager: ReconnectionManager
    get()  = middleLayer.reconnectionManager

    override fun showNetLossCoolDownPanel(@IdRes containerId: Int, supportFragmentManager: FragmentManager) {
        lobby.showNetLossCoolDownPanel(containerId, supportFragmentManager)
    }

    override fun getRegulationConfig(): RegulationConfig {
        return repository.regulationConfig
    }

    fun getRegulationConfigByJurisdiction(): RegulationConfig {
        // The login credentials map the configured regulation type to a type for the user's
        // jurisdiction. The config registered under that type is then fetched.
        val regulationType = repository.userInfo.loginCredentials
            .regulationTypeByJurisdiction(repository.regulationConfig.type)
        // requireNotNull throws IllegalArgumentException when the regulations map has no entry for
        // the resolved type.
        return requireNotNull(repository.configs.regulations[regulationType])
    }

    /**
     * Built on the repository's regulation config directly, not on the jurisdiction-resolved one.
     * Callers that use this can therefore see different panel settings from those that use
     * getRegulationConfigByJurisdiction.
     */
    fun getRegulationPanelConfig(): RegulationPanelConfig {
        return getRegulationConfig().panelConfig
    }

    override fun getRegulationResponse(): RegulationResponse {
        return getRegulationConfigByJurisdiction().regulationResponse
    }

    override val isRegulationPanelEnabled: Boolean
        get() = repository.configs.licenseeSettings.statusBar.isRegulationPanelEnabled

    override val isInGameClockEnabled: Boolean
        get() {
            // PT and ES regulations always show the clock
            if (RegulationType.PT == RegulationType.findRegulationType(middleLayer.repository.regulationConfig.type) ||
                RegulationType.ES == RegulationType.findRegulationType(middleLayer.repository.regulationConfig.type)
            ) {
                return true
            }
            // Only reached for other regulation types. In real mode only the real flag counts. Out
            // of real mode the demo flag counts for any user and the fun flag only for a logged-in
            // user. Example: logged out, not real, with only the fun flag set, gives false.
            val demoEnabled = getRegulationPanelConfig().time.isGameDemoEnabled && !isRealMode
            val realEnabled = getRegulationPanelConfig().time.isGameRealEnabled && isRealMode
            val funEnabled = getRegulationPanelConfig().time.isGameFunEnabled && !isRealMode &&
                middleLayer.userService.userState.isLoggedIn
            return demoEnabled || realEnabled || funEnabled
        }

    override val isLoggedInGameSessionTimerEnabled: Boolean
        get() = getRegulationConfigByJurisdiction().panelConfig.timer.isGameSessionRealEnabled

    override val isLoginTimerEnabled: Boolean
        get() {
            // The real flag of the timer section gates everything. When it is off the result is
            // false whatever the mode or login state.
            val isGameRealEnabled = getRegulationPanelConfig().timer.isGameRealEnabled
            val funEnabled = middleLayer.userService.userState.isLoggedIn &&
                getRegulationPanelConfig().timer.isGameFunEnabled
            val demoEnabled = !middleLayer.userService.userState.isLoggedIn &&
                getRegulationPanelConfig().timer.isGameDemoEnabled
            // Example: real flag on, logged in, not real, fun flag off and demo flag on gives
            // false. The demo flag applies only to logged-out users.
            return isGameRealEnabled && (isRealMode || funEnabled || demoEnabled)
        }

    override fun isNetPositionAvailable(gameId: String): Boolean {
        // Uses the lobby repository rather than the games repository used elsewhere in this class.
        val lobbyGame = middleLayer.lobbyRepository.getLobbyGame(gameId)
        // All three must hold: real mode, net position enabled in the jurisdiction's panel config,
        // and a lobby game whose type equals the SLOT value. An unknown game gives a null type and
        // so false.
        return isRealMode && getRegulationConfigByJurisdiction().panelConfig.isNetPositionEnabled &&
            GameInfo.GameType.SLOT.value == lobbyGame?.gameType
    }

    override val isScopeDialogEnabled: Boolean
        get() = middleLayer.repository.configs.licenseeSettings.licenseeDialog?.enabled ?: false

    override val isShowFreeSpinsOnGameLaunch: Boolean
        get() = middleLayer.repository.licenseeSettings.isShowFreeSpinsOnGameLaunch

    override val isHtmlGamePageTimeoutDisabled: Boolean
        get() = repository.licenseeSettings.isHtmlGamePageTimeoutDisabled

    /**
     * Reports the middle layer's initialization state as configuration validity.
     */
    override val isConfigurationValid: Boolean
        get() = middleLayer.isInitialized

    /**
     * Reads the string resource named isWhiteLabelBuildFromCI. The compiled bool resource, turned
     * into text, is passed as the last argument. String.toBoolean makes the result true only for
     * "true", ignoring case; any other text gives false.
     */
    override val isWhiteLabelBuild: Boolean
        get() = AndroidUtils.getResourceValueByName(
            context,
            "isWhiteLabelBuildFromCI",
            String::class.java,
            context.resources.getBoolean(R.bool.isWhiteLabelBuild).toString()
        ).toBoolean()

    override fun gameMenuFooterEnabled(): Boolean {
        return repository.configs.licenseeSettings.gameMenuFooterEnabled
    }

    /**
     * The menu must be a Fragment that also implements GameMenuCommunicator; the type bound
     * enforces both at compile time.
     */
    override fun <T> showGameMenu(gameMenuCommunicator: T)
            where T : Fragment, T: GameMenuCommunicator {
        lobby.showGameMenu(gameMenuCommunicator)
    }

    override fun hideGameMenu(fm: FragmentManager) {
        lobby.hideGameMenu(fm)
    }

    override val toasterMessageManager: IMSEngagementMessagesManager
        get() = middleLayer.toasterMessagesManager

    override fun getGameTechnologySetting(gameTechnology: String): GameTechnologySetting {
        // Returns the GameTechnologySetting.NULL object instead of null when the technology has no
        // settings, so callers can read it without a null check.
        return middleLayer.repository.configs.gameContent.gameTechnologiesSettings[gameTechnology]?.setting
            ?:GameTechnologySetting.NULL
    }
    override val licenseeSettings: LicenseeSettings
        get() = repository.configs.licenseeSettings

    override fun getGameRegulationsPanel(context: Context): IGameRegulationsPanel {
        return lobby.getGameRegulationsPanel(context)
    }

    override fun isLiveGame(gameId: String, searchFullGameList: Boolean): Boolean {
        val game = gamesRepository.getGame(gameId, searchFullGameList)
        // A game counts as live when its technology string equals the LIVE enum name or its engine
        // type is 4. An unknown game is never live.
        return game != null && (game.gameTechnology == GameInfo.GameTechnology.LIVE.name || game.engineType == 4)
    }

    override fun isJsInterfaceEnabled(): Boolean {
        return repository.licenseeSettings.isJsInterfaceEnabled
    }

    override val windowSessionManager: IWindowSessionManager get() {
        return middleLayer.windowSessionManager
    }

    override fun isMultiPlayRunned(): Flow<Boolean> {
        // Exposes the multiple games manager's started flag as a flow that callers collect for
        // changes.
        return middleLayer.gameLayer.multipleGamesManager.isMultiGameStarted
    }

    override val multipleGamesManager: MultipleGamesManager
        get() = middleLayer.gameLayer.multipleGamesManager

    override val regulationManager: IRegulationManager
        get() = middleLayer.regulationManager

    /**
     * Style keys used to look up the share dialog image and the splash screen background in the
     * common styles config.
     */
    companion object {
        const val DIALOG_IMAGE = "imageview:dialog_image"
        const val STYLE_BACKGROUND = "view:background"
    }
}
