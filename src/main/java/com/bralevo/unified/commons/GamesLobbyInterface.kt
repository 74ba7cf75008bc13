/*
 * Declares the one contract through which shared lobby code reaches the host application. It
 * covers resolving URLs and game metadata, tracking installation and downloads, and exposing user,
 * balance, mode and connection state. It also opens pages and dialogs, builds views for games, and
 * hands out manager objects and settings. Values come back in three shapes: plain getters, suspend
 * functions that must run inside a coroutine, and Flow streams that callers collect for ongoing
 * updates. Several actions return Unit, so callers follow their effects through the matching flows
 * or getters. The nested GameLockScreen contract gates games behind a password.
 */
package com.bralevo.unified.commons

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.bralevo.gameplatform.GameLaunchMode
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationBarView
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel
import com.bralevo.gameplatform.overlay.view.game.IHelpSearchField
import com.bralevo.gameplatform.overlay.view.game.IRegulationButton
import com.bralevo.middle.leaderboard.ILeaderboardHelper
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.unified.HtmlMenuFragmentInterface
import com.bralevo.unified.commons.analytics.AnalyticsEvent
import com.bralevo.unified.commons.analytics.SimpleAnalytics
import com.bralevo.unified.commons.analytics.SimpleStatistics
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.game.NavigationValidator
import com.bralevo.unified.commons.game.QuickGameSwitch
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.commons.model.BalanceState
import com.bralevo.unified.commons.model.CurrencyFormat
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.GameIntegrationInterface
import com.bralevo.unified.commons.model.GameTechnologySetting
import com.bralevo.unified.commons.model.GpasConfigContainer
import com.bralevo.unified.commons.model.LicenseeSettings
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.NetPosition
import com.bralevo.unified.commons.model.RegulationConfig
import com.bralevo.unified.commons.model.RegulationResponse
import com.bralevo.unified.commons.model.UserInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.servertime.ServerTimeOffsetInfo
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter
import com.bralevo.unified.network.NCNetworkManager

import kotlinx.coroutines.flow.Flow

/**
 * Extends NavigationValidator, so every implementation must also fulfil that contract and can be
 * passed wherever a NavigationValidator is expected.
 */
interface GamesLobbyInterface: NavigationValidator {

	val isInGameClockEnabled: Boolean

	//----------------------
	// Management
	//----------------------

	suspend fun getUrl(urlTypeString: String, gameId: String, gameVersion: String, tableId: String?, networkId: String?, physicalTableId: String?, overriddenPlaceholders: Map<String, String>): String

	/**
	 * Shorter overload of the suspend getUrl above, where only urlType is required and gameCode
	 * defaults to null and placeholders to an empty map. Unlike the full overload, it returns a
	 * nullable String, so callers must handle a missing URL.
	 */
	suspend fun getUrl(urlType: String, gameCode: String? = null, overriddenPlaceholders: Map<String, String> = emptyMap()): String?

	fun getResourcesServerUrl(gameId: String): String

	/**
	 * Reports progress for one game as a stream of Int values, which callers collect from a
	 * coroutine instead of polling.
	 */
	fun getDownloadProgress(gameInfo: GameInfo): Flow<Int>

	fun getGameStateFlow(gameInfo: GameInfo): Flow<Boolean>

	/**
	 * Emits Unit, so an emission carries no data and only signals a change; callers read per-game
	 * checks such as checkGameIsInstalled again after each one.
	 */
	val gamesDownloadStateFlow: Flow<Unit>

	val userStateFlow: Flow<UserState>

	val gameBalanceStateFlow: Flow<BalanceState>

	fun getLoginEventFlow(): Flow<LoginEvent>

	fun checkGameIsInstalled(gameInfo: GameInfo): Boolean

	/**
	 * Id-based install check in which launchGameParams may be null, unlike checkGameIsInstalled,
	 * which needs a full GameInfo.
	 */
	fun isGameInstalled(gameId: String, launchGameParams: LaunchGameParams?): Boolean

	fun checkGameNeedToDownload(gameInfo: GameInfo): Boolean

	/**
	 * Returns nothing, so download progress is followed through getDownloadProgress and
	 * gamesDownloadStateFlow.
	 */
	fun downloadGame(gameInfo: GameInfo)

	fun removeGame(gameId: String)

	fun showLogin(context: FragmentActivity, requestCode: Int, gameId: String?)

	fun onConfigurationChanged(newConfig: Configuration, activity: FragmentActivity)

	suspend fun logout()

	/**
	 * Nullable result, so callers must handle the case where no GameInfo comes back for the id.
	 */
	fun getGameInfo(gameId: String): GameInfo?

	fun getLobbyGameInfo(gameId: String): LobbyGameInfo?

	fun getExternalGameId(gameId: String): String?

	fun convertToImsGameId(externalGameId: String): String

	fun showGameAdvisor(gameId: String, activity: FragmentActivity, requestCode: Int, requestData: Bundle)

	/**
	 * Suspends, unlike showGameAdvisor above, so availability can be checked from a coroutine
	 * before the advisor is shown.
	 */
	suspend fun hasGameAdvisor(gameId: String): Boolean

	/**
	 * Takes the amount in cents as a Long, so 12345 stands for 123.45 currency units; the exact
	 * text produced is up to the implementation.
	 */
	fun formatMoney(balanceInCents: Long): String

	fun getGameTechnologySetting(gameTechnology: String): GameTechnologySetting

	/**
	 * Maps a technology to its integration type, which is the key getGameIntegrationInterface
	 * accepts.
	 */
	fun getIntegrationType(gameTechnology: GameInfo.GameTechnology): GameInfo.IntegrationType

	/**
	 * Returns a nullable technology, which has to be checked before it can be passed to
	 * getIntegrationType.
	 */
	fun getGameTechnology(gameId: String): GameInfo.GameTechnology?

	fun getGameVersionById(gameId: String): String

	fun onGameClosed(gameId: String)

	fun onGameDispose(gameId: String)

	//----------------------
	// Navigation
	//----------------------

	fun isGameExists(gameId: String, searchFullGameList: Boolean): Boolean

	fun isLiveGame(gameId: String, searchFullGameList: Boolean): Boolean

	fun openGameHistory(context: Context, gameCode: String)

	fun openGameInfo(context: Context, nextGameId: String, gameSource: String, isBrokenGame: Boolean)

	fun openSampleUrl(context: Context, title: String?, url: String)

	fun openSubmenu(context: Context, parentId: String, noDeposit: Boolean)

	fun openUrl(context: Context, externalPageParams: ExternalPageParams)

	fun openExternalPage(context: Context, url: String, title: String?, gameId: String?)

	fun openChat(context: FragmentActivity)

	/**
	 * submenuSupported defaults to false, so a call that omits it opens the page with that option
	 * off.
	 */
	fun openDepositPage(context: Context, submenuSupported: Boolean = false)

	fun shareApplication(context: Context)

	fun showShareDialog(activity: FragmentActivity)

	//----------------------
	// Undefined
	//----------------------

	val userInfo: UserInfo

	val statistics: SimpleStatistics

	val analytics: SimpleAnalytics

	val networkManager: NCNetworkManager

	val offlineNetworkManager: NCNetworkManager

	val currencySign: String

	val currencyFormat: CurrencyFormat


	/**
	 * Shares the INotificationPanel return type with the free-spins and golden-chips factories
	 * below, so all three panels are driven through one API.
	 */
	fun getNotificationView(context: Context, container: ViewGroup): INotificationPanel

	//----------------------
	// Game start
	//----------------------

	fun launchGame(activity: FragmentActivity, params: LaunchGameParams)

	//----------------------
	// Game switch
	//----------------------

	fun switchGame(activity: FragmentActivity, params: LaunchGameParams)

	fun addLeaderBoardFragment(fragmentManager: FragmentManager, container: Int)

	fun getClockWidget(context: Context): IGameRegulationBarView

	fun getRegulationButton(root: ViewGroup): IRegulationButton

	fun getGameRegulationsPanel(context: Context): IGameRegulationsPanel

	fun getHelpSearchField(context: Context): IHelpSearchField

	/**
	 * Nullable, so a host may supply no quick switch and callers must cope with its absence.
	 */
	fun createQuickGameSwitch(context: Context, container: ViewGroup): QuickGameSwitch?


	fun getNetPositionFlow(isGameRoundActive: Flow<Boolean>): Flow<NetPosition>

	fun isMultiPlayRunned(): Flow<Boolean>

	fun isJsInterfaceEnabled(): Boolean

	val isHtmlGamePageTimeoutDisabled: Boolean

	val hasInGameLobby: Boolean

	val isDemoModeLoggedInEnabled: Boolean


	val flowId: String?

	fun getMenuAlertView(context: FragmentActivity, container: ViewGroup): View

	fun getMenuAlertLeaderboardView(context: FragmentActivity, container: ViewGroup): View

	fun createMultipleGamesWheel(context: Context, container: ViewGroup, alignRight: Boolean): MultipleGamesWheel

	fun createGameLoadingScreen(context: Context, container: ViewGroup, gameId: String): IGameLoadingScreenView

	fun getFreeSpinsNotificationView(context: Context, container: ViewGroup): INotificationPanel

	fun getGoldenChipsNotificationView(context: Context, container: ViewGroup): INotificationPanel

	val defaultLanguage: String

	val language: String

	val leaderboardHelper: ILeaderboardHelper

	/**
	 * Builds the game menu button inside layout and returns it as an ImageView, the same type
	 * updateBusyStateButton later takes together with a LobbyGameInfo.
	 */
	fun addGameMenuButton(layout: ViewGroup,
		isRealMode: Boolean,
		targetFragmentInterface: HtmlMenuFragmentInterface,
		gameInfo: LobbyGameInfo): ImageView

	fun showGameRestrictionDialog()

	fun shouldShowGameAdvisorOnExit(): Boolean

	/**
	 * The type bound requires the argument to be both a Fragment and a GameMenuCommunicator;
	 * hiding the menu again goes through hideGameMenu with a FragmentManager.
	 */
	fun <T> showGameMenu(gameMenuCommunicator: T) where T: Fragment, T: GameMenuCommunicator

	fun hideGameMenu(fm: FragmentManager)

	fun showBlockedGameDialog(fragmentManager: FragmentManager)

	fun showDebugWindow(fragmentManager: FragmentManager)

	fun showNetLossCoolDownPanel(containerId: Int, supportFragmentManager: FragmentManager)

	fun updateBusyStateButton(button: ImageView, isBusy: Boolean, gameInfo: LobbyGameInfo)

	fun getGameHtcmdUrlAdapter(engineType: Int): HtcmdUrlAdapter?

	val sessionStartTime: Long

	fun applyGameSplashScreenBackgroundStyle(view: View)

	fun showInGameLobby(activity: FragmentActivity, requestCode: Int, currentGameId: String)

	fun gameMenuFooterEnabled(): Boolean

	fun isNetPositionAvailable(gameId: String): Boolean

	val totalBalanceFlow: Flow<Long>

	/**
	 * Returns Unit, so any fetched balance has to be read from the balance flows or getters, not
	 * from this call.
	 */
	fun getRealGameBalance()

	fun sendReloadGameAnalytics(analyticsEvent: AnalyticsEvent, gameInfo: GameInfo)


	val multipleGamesManager: MultipleGamesManager

	fun showSuitePage(context: Context, suite: String, subpage: String)

	/**
	 * Synchronous check, while the two offset getters below suspend and may return null.
	 */
	fun hasServerTimeSetting(): Boolean
	suspend fun getServerTimeLoginOffset(): Long?
	suspend fun getServerTimeOffset(): ServerTimeOffsetInfo?

	val popupMessageManager: IMSEngagementMessagesManager
	/**
	 * Same type as popupMessageManager, so the two managers are told apart only by which property
	 * is read.
	 */
	val toasterMessageManager: IMSEngagementMessagesManager

	val isWhiteLabelBuild: Boolean

	val isConfigurationValid: Boolean

	val isShowFreeSpinsOnGameLaunch: Boolean

	// Settings
	val isSslIgnoreEnabled: Boolean

	val isRegulationPanelEnabled: Boolean

	val isScopeDialogEnabled: Boolean

	val isUserVerified: Boolean

	/**
	 * Mutable, unlike most settings here, so callers can switch server time on or off at run time.
	 */
	var isServerTimeEnabled: Boolean

	val isLoggedInGameSessionTimerEnabled: Boolean

	val isLoginTimerEnabled: Boolean

	var isSoundEnabled: Boolean

	fun getGameSessionTimerFormat(): String

	fun getUserSessionTimerFormat(): String

	val gpasConfigContainer: GpasConfigContainer

	val gamePreferences: GamePreferences

	val gameLaunchMode: GameLaunchMode

	/**
	 * Mutable mode flag; gameModeFlow below streams the mode as Booleans for observers.
	 */
	var isRealMode: Boolean

	fun gameModeFlow(): Flow<Boolean>

	var isLeftHanded: Boolean

	fun getRegulationResponse(): RegulationResponse

	fun getRegulationConfig(): RegulationConfig

	val userGameService: UserGameService

	val gameLockScreen: GameLockScreen

	val regulationManager: IRegulationManager

	val commonDialogs: CommonDialogs

	val realityCheckDialogs: RealityCheckDialogs

	/**
	 * activity defaults to null, so the check can run without a FragmentActivity. It suspends and
	 * must be called from a coroutine.
	 */
	suspend fun makeVelveTecCheck(activity: FragmentActivity? = null)

	val windowSessionManager: IWindowSessionManager

	val waitingMessagesManager: WaitingMessagesManager

	val reconnectionManager: ReconnectionManager

	val brandName: String

	/**
	 * The result may be null, so callers check it before use.
	 */
	fun getGameIntegrationInterface(integrationType: GameInfo.IntegrationType): GameIntegrationInterface?

	fun isDepositUrl(url: String?): Boolean

	val licenseeName: String

	val licenseeSettings: LicenseeSettings

	/**
	 * Read-only here; its value changes through updateNeedCloseGame.
	 */
	val needCloseGame: Boolean

	fun updateNeedCloseGame(needClose: Boolean)

	/**
	 * Password lock for games: isGameLocked answers per game id, while validatePassword receives
	 * only the password and no game id.
	 */
	interface GameLockScreen {

		fun isGameLocked(gameId: String): Boolean

		fun validatePassword(password: String): Boolean
	}
}
