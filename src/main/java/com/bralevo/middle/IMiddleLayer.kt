/*
 * Declares the single access point to the app's middle layer: each service is a read-only
 * property, and the other members are signals and loading operations. Change notices go out as
 * flows. appEventFlow carries AppEvent values, configChangedFlow and zipFileDownloadedFlow carry
 * bare Unit pings, and categoryCheckedStateFlow holds a current string that is written through
 * updateCategoryCheckedStateFlow. The config loaders are suspending, so callers run
 * loadInitialConfigs, loadGameContentConfig and reloadConfig from a coroutine. runGame and
 * reloadExternalJson need only an ordinary call site.
 */
package com.bralevo.middle

import android.content.Intent
import androidx.annotation.IntDef
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.GameLayer
import com.bralevo.game.GameManagement
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.analytics.statistics.Statistics
import com.bralevo.middle.bingolobby.BingoLobbyClient
import com.bralevo.middle.chat.Chat
import com.bralevo.middle.configmanager.UtilsZipFileLoader
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.unified.commons.utils.AppPreferences
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.deviceprint.DevicePrint
import com.bralevo.middle.features.depositacknowledgment.PlayerTagsHelper
import com.bralevo.middle.features.velvetec.VelveTecHelper
import com.bralevo.middle.features.landingpage.LandingPageHelper
import com.bralevo.middle.features.phoneverification.PhoneVerificationHelper
import com.bralevo.middle.features.ratemyapp.RateMyAppController
import com.bralevo.middle.features.userverification.UserVerificationHelper
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.fingerprint.FingerprintManager
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.gameadvisor.GameAdvisorManager
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.geturls.UrlIdParameterStore
import com.bralevo.middle.ingamelobby.InGameLobby
import com.bralevo.middle.language.LanguageManager
import com.bralevo.middle.liveagent.LiveAgentChatHelper
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.middle.maintenance.Maintenance
import com.bralevo.middle.model.GameListHolderForNewGameDetails
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.model.config.lobby.sortFiltersSection.SortFiltersSectionState
import com.bralevo.middle.moreapps.MoreAppsModel
import com.bralevo.middle.network.Network
import com.bralevo.middle.notifications.INotificationManager
import com.bralevo.middle.permissions.PermissionManager
import com.bralevo.middle.promotions.Promotions
import com.bralevo.middle.push.Push
import com.bralevo.middle.realitycheck.RealityCheck
import com.bralevo.middle.reconnection.BaseReconnectionManager
import com.bralevo.middle.regulation.LobbyRegulationManager
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.update.UpdateManager
import com.bralevo.middle.urltemplate.UrlTemplate
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.windowsession.WindowSessionManager
import com.bralevo.unified.commons.IMSEngagementMessagesManager
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.dialogs.Suspendable
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.GameInfo
import kotlin.annotation.AnnotationRetention
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IMiddleLayer {

    companion object {
        const val ShowLogin = 1
    }

    /**
     * Various AppEvent types. Currently we have only one type [ShowLogin]
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(ShowLogin)
    annotation class AppEventType

    /**
     * AppEvent wrapper class. A different event types may have different parameters so this class is used to fit them all
     */
    class AppEvent @JvmOverloads constructor(
        @AppEventType
        val type: Int, val gameInfo: GameInfo? = null, val analyticsParams: Map<String, String>? = null) {

        companion object {

            /**
             * Builds a bare login event, and the constructor defaults leave gameInfo and
             * analyticsParams null.
             */
            fun login(): AppEvent = AppEvent(ShowLogin)

            /**
             * Builds a login tied to a game. gameInfo may be null, but analyticsParams must be a
             * map, so a caller with no parameters passes an empty one and the event's
             * analyticsParams is then non-null.
             */
            fun loginForGame(gameInfo: GameInfo?, analyticsParams: Map<String, String>): AppEvent =
                AppEvent(ShowLogin, gameInfo, analyticsParams)
        }
    }


    //modules
    val userService: UserService
    /**
     * This is the Lobby declared in Lobby.kt, which provides the UI entry points (dialogs, views,
     * page openers) reached through this layer.
     */
    val lobby: Lobby
    val repository: Repository
    val realityCheck: RealityCheck
    val languageManager: LanguageManager
    val updateManager: UpdateManager
    val maintenance: Maintenance
    val multiDomain: MultiDomain
    val push: Push
    val permissionManager: PermissionManager
    val network: Network
    val analytics: Analytics
    val cookies: Cookies
    val devicePrint: DevicePrint
    val reconnectionManager: BaseReconnectionManager
    val localNotificationsManager: INotificationManager
    val getUrls: GetUrls
    val urlTemplate: UrlTemplate
    val settings: Settings
    val urlIdParameterStore: UrlIdParameterStore
    /**
     * Lobby.injectRepository accepts this same LobbyRepository type.
     */
    val lobbyRepository: LobbyRepository

    //other components
    val gamesRepository: GamesRepository
    val promotions : Promotions
    val regulationManager: LobbyRegulationManager
    val utilsZipFileLoader: UtilsZipFileLoader
    val gameManagement: GameManagement
    val chat: Chat
    val contentFilter: ContentFilter
    val velveTecHelper: VelveTecHelper
    val windowSessionManager: WindowSessionManager
    val gameLayer : GameLayer
    val gameAdvisorManager: GameAdvisorManager
    val userVerificationHelper: UserVerificationHelper
    val bingoLobbyClient: BingoLobbyClient
    val playerTagsHelper: PlayerTagsHelper
    val statistics : Statistics
    val  inGameLobby: InGameLobby
    val landingPageHelper: LandingPageHelper
    val fingerprintManager: FingerprintManager
    val fingerprintLogin: FingerprintLogin
    val umsService: UmsService
    val suspendable : Suspendable
    /**
     * Unlike categoryCheckedStateFlow, this is a plain Flow, so the interface gives no current
     * value to read. With the single AppEventType, each event is a ShowLogin request, possibly
     * carrying a game and analytics parameters.
     */
    val appEventFlow: Flow<AppEvent>
    val phoneVerificationHelper : PhoneVerificationHelper
    val rateMyAppController: RateMyAppController
    val moreAppsModel: MoreAppsModel
    val toasterMessagesManager: IMSEngagementMessagesManager
    val gameListHolderForNewGameDetails: GameListHolderForNewGameDetails
    val waitingMessagesManager: WaitingMessagesManager
    val liveAgentChatHelper: LiveAgentChatHelper
    /**
     * Both flows emit Unit, so an emission says only that something happened. A collector must
     * read the new state from the other properties after it fires.
     */
    val configChangedFlow: Flow<Unit>
    val zipFileDownloadedFlow: Flow<Unit>

    /**
     * Flow to notify that category checked state (unchecked items) was changed
     */
    val categoryCheckedStateFlow: StateFlow<String>
    /**
     * This is the write path for categoryCheckedStateFlow. StateFlow skips a value equal to its
     * current one, so passing the same string twice wakes collectors only once.
     */
    fun updateCategoryCheckedStateFlow(value: String)

    fun needValidation(): Boolean

    val sortFiltersSectionState: SortFiltersSectionState
    val isAutoscrollCategoryPause: Boolean

    /** Opens the player's account verification page; throws when no URL is configured for it. */
    suspend fun buildUserVerificationIntent(): Intent
    fun isNewGamesDetailsExpandable(): Boolean
    fun isNewGamesDetailsScrollDisabled(): Boolean
    val isAutoscrollCategoryEnabled: Boolean

    fun invalidate()

    fun onLogout()

    /** The values the app keeps between starts; logout clears them. */
    val preferences: AppPreferences

    /** Drops the platform session token the login left in the web cookies. */
    fun clearAuthTokens()

    /**
     * Load and activate all configs that are used on start and reload.
     */
    suspend fun loadInitialConfigs(checkMaintenancePage: Boolean, loadPhpUrl: String? = null, envUrl: String? = null, contentUrl: String? = null, initialIntent: Intent)

    /**
     * Loads the game content config and passes it to [onConfigsObtained].
     */
    suspend fun loadGameContentConfig(loadPhpUrl: String?, envUrl: String?, contentUrl: String?, onConfigsObtained: (GameContentConfig) -> Unit)

    /**
     * reload all the configs that are loaded in [loadInitialConfigs]
     */
    suspend fun reloadConfig(loadPhpUrl: String?, envUrl: String?, contentUrl: String?, intent: Intent)

    /**
     * Non-suspend sibling of reloadExternalJsonSuspended that can be called from outside a
     * coroutine. Code already in a coroutine that must continue only after the reload uses the
     * suspend form.
     */
    fun reloadExternalJson()

    suspend fun reloadExternalJsonSuspended()

    /**
     * Needs a FragmentActivity rather than any Context, so it can only be called where an activity
     * is at hand. What to launch is described by params.
     */
    fun runGame(context: FragmentActivity, params: LaunchGameParams)
}
