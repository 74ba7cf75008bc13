/*
 * Builds the app's middle-layer services and wires them into one object. The constructor first
 * creates a shared OkHttp client and the Realm configuration, then builds each service in
 * dependency order, passing earlier ones such as repository, settings, network and userService
 * into later ones; several also receive this object itself. Startup runs through init or
 * reloadConfig into loadInitialConfigs. While isInitialized is false, that method downloads
 * configuration, connects to the network and starts the subsystems one timed step at a time; it
 * then always loads the configurable URLs, processes the external JSON and sets the flag.
 * invalidate clears the file cache and drops the flag, so the next load repeats the full sequence.
 * Shared flows report config reloads, app events, the checked category and zip downloads, and
 * runGame uses a flag to allow only one game launch at a time.
 */
package com.bralevo.middle

import android.app.Application
import com.bralevo.middle.categories.CategoryController
import com.bralevo.middle.cms.Cms
import com.bralevo.middle.cms.NetCodeManager
import com.bralevo.middle.meters.MetersController
import java.net.Inet4Address
import java.net.NetworkInterface
import android.content.Intent
import android.net.Uri
import android.content.res.Configuration
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import com.bralevo.game.GameLayer
import com.bralevo.game.GameLayerImpl
import com.bralevo.game.GameManagement
import com.bralevo.game.GamePreferencesImpl
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.middle.IMiddleLayer.AppEvent
import com.bralevo.middle.analytics.Analytics
import com.bralevo.middle.analytics.AnalyticsImpl
import com.bralevo.middle.analytics.statistics.Statistics
import com.bralevo.middle.analytics.statistics.StatisticsImpl
import com.bralevo.middle.bingolobby.BingoLobbyClient
import com.bralevo.middle.chat.Chat
import com.bralevo.middle.chat.ChatImpl
import com.bralevo.middle.configmanager.CacheFilesLoaderImpl
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.configmanager.ConfigManager
import com.bralevo.middle.configmanager.FileCache
import com.bralevo.middle.configmanager.FileCacheImpl
import com.bralevo.middle.configmanager.FileLoaderImpl
import com.bralevo.middle.configmanager.FilesLoader
import com.bralevo.middle.configmanager.FilesLoaderCachingInterceptor
import com.bralevo.middle.configmanager.ImsConnectionException
import com.bralevo.middle.configmanager.JsonAdapter
import com.bralevo.middle.configmanager.JsonReferencesProcessorImpl
import com.bralevo.middle.configmanager.OnlineFilesLoaderImpl
import com.bralevo.middle.configmanager.UtilsZipFileLoader
import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.cookie.CookiesImpl
import com.bralevo.middle.data.LobbyRepositoryImpl
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import android.webkit.CookieManager
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.unified.commons.utils.AppPreferences
import com.bralevo.middle.data.content.ContentFilterImpl
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.data.games.GamesRepositoryImpl
import com.bralevo.middle.deeplink.DeepLinkNavigator
import com.bralevo.middle.deviceprint.DevicePrint
import com.bralevo.middle.deviceprint.DevicePrintImpl
import com.bralevo.middle.downloadmanager.DownloadItemProvider
import com.bralevo.middle.downloadmanager.DownloadManager
import com.bralevo.middle.features.depositacknowledgment.PlayerTagsHelper
import com.bralevo.middle.features.velvetec.VelveTecHelper
import com.bralevo.middle.features.landingpage.LandingPageHelper
import com.bralevo.middle.features.landingpage.LandingPageHelperImpl
import com.bralevo.middle.features.phoneverification.PhoneVerificationHelper
import com.bralevo.middle.features.popupmessages.PopUpMessagesManagerImpl
import com.bralevo.middle.features.ratemyapp.RateMyAppController
import com.bralevo.middle.features.toastermessage.ToasterMessageManagerImpl
import com.bralevo.middle.features.userverification.UserVerificationHelper
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.fingerprint.FingerprintLoginImpl
import com.bralevo.middle.fingerprint.FingerprintManager
import com.bralevo.middle.fingerprint.FingerprintManagerImpl
import com.bralevo.middle.frontend.multidomain.MultiDomain
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl
import com.bralevo.middle.gameadvisor.GameAdvisorManager
import com.bralevo.middle.gameadvisor.GameAdvisorManagerImpl
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.geturls.GetUrlsImpl
import com.bralevo.middle.geturls.UrlIdParameterStore
import com.bralevo.middle.geturls.UrlIdParameterStoreImpl
import com.bralevo.middle.ingamelobby.InGameLobby
import com.bralevo.middle.ingamelobby.InGameLobbyImpl
import com.bralevo.middle.language.LanguageManager
import com.bralevo.middle.language.LanguageManagerIml
import com.bralevo.middle.leaderboards.LeaderboardHelper
import com.bralevo.middle.liveagent.LiveAgentChatHelper
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.middle.location.LocationHelper
import com.bralevo.middle.location.LocationService
import com.bralevo.middle.maintenance.Maintenance
import com.bralevo.middle.maintenance.MaintenanceImpl
import com.bralevo.middle.model.GameListHolderForNewGameDetails
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.middle.model.config.GameContentConfig
import com.bralevo.middle.model.config.filters.FilterMode
import com.bralevo.middle.model.config.lobby.sortFiltersSection.SortFiltersSectionState
import com.bralevo.middle.model.config.lobby.sortFiltersSection.SortFiltersSectionStateImpl
import com.bralevo.middle.moreapps.MoreAppsModel
import com.bralevo.middle.moreapps.MoreAppsModelImpl
import com.bralevo.middle.network.Network
import com.bralevo.middle.network.NetworkImpl
import com.bralevo.middle.notifications.INotificationManager
import com.bralevo.middle.notifications.LocalNotificationManagerImpl
import com.bralevo.middle.permissions.PermissionManager
import com.bralevo.middle.permissions.PermissionManagerImpl
import com.bralevo.middle.promotions.Promotions
import com.bralevo.middle.promotions.PromotionsImpl
import com.bralevo.middle.push.Push
import com.bralevo.middle.push.PushImpl
import com.bralevo.middle.realitycheck.RealityCheck
import com.bralevo.middle.realitycheck.RealityCheckImpl
import com.bralevo.middle.reconnection.BaseReconnectionManager
import com.bralevo.middle.reconnection.DefaultReconnectionManager
import com.bralevo.middle.regulation.LobbyRegulationManager
import com.bralevo.middle.regulation.RegulationManagerImpl
import com.bralevo.middle.settings.Settings
import com.bralevo.middle.settings.SettingsImpl
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.update.UpdateManager
import com.bralevo.middle.update.UpdateManagerImpl
import com.bralevo.middle.urltemplate.UrlTemplate
import com.bralevo.middle.urltemplate.UrlTemplateImpl
import com.bralevo.middle.userservice.UserService
import com.bralevo.middle.userservice.UserServiceImpl
import com.bralevo.middle.userservice.ageverification.TemporaryAgeVerification
import com.bralevo.middle.userservice.ageverification.TemporaryAgeVerificationImpl
import com.bralevo.middle.userservice.game.UserGameServiceImpl
import com.bralevo.middle.waitingmessages.WaitingMessagesManagerImpl
import com.bralevo.middle.windowsession.WindowSessionManager
import com.bralevo.middle.windowsession.WindowSessionServiceImpl
import com.bralevo.prefs.MultiProcessPrefsDB
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.GamePreferences
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.dialogs.Suspendable
import com.bralevo.unified.commons.dialogs.SuspendableImpl
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.game.user.UserGameService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.utils.Duration
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.launchCatching
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import com.bralevo.unified.utils.corouatines.onNext
import com.bralevo.utils.AppUtils
import com.bralevo.utils.JsonMergerImpl
import com.bralevo.utils.getAppName
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Owns one instance of every service for the app's lifetime. The lobby passed in is handed to many
 * services, and during construction it receives the lobby repository.
 */
class MiddleLayer(
    private val context: Application,
    override val lobby: Lobby
) : IMiddleLayer {

    companion object {
        /**
         * Schema version given to RealmConfiguration; when a stored database has a lower version,
         * Realm runs DBMigration to bring it up to this one.
         */
        const val DB_SCHEMA_VERSION = 4
        /**
         * Key under which initPaymentMethodPreferences stores the CMS payment method set in
         * settings.
         */
        const val PAYMENT_METHODS_KEY = "paymentMethods"
        /**
         * Name given to FileCacheImpl for the configuration file cache that invalidate clears.
         */
        const val CONFIG_CACHE_NAME = "config"

        /**
         * Prefix of every timeLap log line, so the startup steps can be picked out of the log
         * together.
         */
        const val INITIALIZATION_FLOW = "Initialization"

        /** The URL mapping's id of the account verification page. */
        const val USER_VERIFICATION_URL_ID = "user_verification"
    }

    /**
     * Emitted by reloadConfig only after a reload has finished. A MutableSharedFlow built without
     * arguments has no replay, so only collectors active at that moment see the event.
     */
    private val configChangedSharedFlow = MutableSharedFlow<Unit>()
    /**
     * Carries app events such as the login request that runGame sends when a real-money game is
     * tapped while logged out; it has no replay either.
     */
    private val appEventSubject = MutableSharedFlow<AppEvent>()
    /**
     * A StateFlow keeps only its latest value and does not notify collectors again when an equal
     * value is set.
     */
    private val _categoryCheckedStateFlow = MutableStateFlow("")
    /**
     * Passed to UtilsZipFileLoader as its output channel; outside code sees it only through the
     * read-only zipFileDownloadedFlow.
     */
    private val zipFileDownloadedSharedFlow = MutableSharedFlow<Unit>()
    private var isFirstEntrance = true
    override val configChangedFlow: Flow<Unit> = configChangedSharedFlow
    override val appEventFlow: Flow<AppEvent> get() = appEventSubject
    override val categoryCheckedStateFlow: StateFlow<String> get() = _categoryCheckedStateFlow
    override val zipFileDownloadedFlow: Flow<Unit> get() = zipFileDownloadedSharedFlow
    /**
     * SuspendableImpl is a Kotlin object, so this instance is the same one that the popup and
     * toaster managers receive below.
     */
    override val suspendable: Suspendable = SuspendableImpl

    /**
     * Set through prepareDeepLinkNavigator; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deepLinkNavigator: DeepLinkNavigator
        private set

    override val permissionManager: PermissionManager

    /**
     * Each val below is assigned once in init, in an order where every constructor receives only
     * services that are already built. Constructors that get this receive a partly built object,
     * so they must not read fields that are assigned after them.
     */
    override val repository: Repository
    /**
     * Shared by onlineFilesLoader and offlineFilesLoader, and emptied by invalidate.
     */
    private val fileCache: FileCache
    /**
     * Added to onlineFilesLoader in init; loadInitialConfigs calls writeToCache as the last step
     * of the full initialization.
     */
    private val cachingInterceptor: FilesLoaderCachingInterceptor
    override val settings: Settings
    override val analytics: Analytics
    override val statistics: Statistics
    override val languageManager: LanguageManager
    override val network: Network
    val locationService: LocationService
    override val umsService: UmsService
    override val regulationManager: LobbyRegulationManager
    override val moreAppsModel: MoreAppsModel
    override val push: Push
    override val urlTemplate: UrlTemplate
    override val multiDomain: MultiDomain
    override val urlIdParameterStore: UrlIdParameterStore
    override val getUrls: GetUrls
    override val cookies: Cookies
    private val onlineFilesLoader: FilesLoader
    private val offlineFilesLoader: FilesLoader
    /**
     * Combines the online and offline loaders; configManager.loadConfigs and
     * jsonAdapter.processJson both read through it.
     */
    val fileLoader: FilesLoader
    override val updateManager: UpdateManager
    val gamePreferences: GamePreferences
    val userGameService: UserGameService
    override val fingerprintManager: FingerprintManager
    override val fingerprintLogin: FingerprintLogin
    override val devicePrint: DevicePrint
    override val landingPageHelper: LandingPageHelper
    override val userService: UserService
    override val windowSessionManager: WindowSessionManager
    override val contentFilter: ContentFilter
    override val sortFiltersSectionState: SortFiltersSectionState
    override val gameListHolderForNewGameDetails: GameListHolderForNewGameDetails
    override val gamesRepository: GamesRepository
    override val gameAdvisorManager: GameAdvisorManager
    override val lobbyRepository: LobbyRepository
    override val userVerificationHelper: UserVerificationHelper
    override val reconnectionManager: BaseReconnectionManager
    override val gameLayer: GameLayer
    override val utilsZipFileLoader: UtilsZipFileLoader
    /**
     * Declared lateinit because the logout callback given to userService refers to it before init
     * assigns it further down.
     */
    override lateinit var waitingMessagesManager: WaitingMessagesManager
    val popupMessagesManager: PopUpMessagesManagerImpl
    override val toasterMessagesManager: ToasterMessageManagerImpl
    override val promotions: Promotions
    override val inGameLobby: InGameLobby
    private val configManager: ConfigManager
    private val jsonAdapter: JsonAdapter
    override val maintenance: Maintenance
    override val rateMyAppController: RateMyAppController
    override val realityCheck: RealityCheck
    private val errorManager: DynamicErrorManager
    override val chat: Chat
    override val localNotificationsManager: INotificationManager
    val leaderboardHelper: LeaderboardHelper
    override val velveTecHelper: VelveTecHelper
    override val phoneVerificationHelper: PhoneVerificationHelper
    override val playerTagsHelper: PlayerTagsHelper
    /**
     * The single HTTP client shared by the file loaders, downloads, the game layer, chat, CMS, the
     * live agent helper and the bingo client, so they all get the same timeouts, logging and host
     * name check.
     */
    val okHttpClient: OkHttpClient

    val temporaryAgeVerification: TemporaryAgeVerification


    /**
     * Becomes true only at the end of loadInitialConfigs. reloadConfig and invalidate set it back
     * to false, which makes the next load run the full setup again.
     */
    var isInitialized = false
        private set

    /**
     * Realm.init has to run before the configuration is built. Making it the default configuration
     * means that later default-instance lookups use this schema version and migration.
     */
    fun initRealm() {
        Realm.init(context)
        val realmConfig = RealmConfiguration.Builder()
            .schemaVersion(DB_SCHEMA_VERSION.toLong())
            .migration(DBMigration())
            .build()
        Realm.setDefaultConfiguration(realmConfig)
    }

    init {
        // Connect and read timeouts are both 10 seconds. Logging at BASIC level sends each request
        // and response line to Logger.debug, without headers or bodies.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor {
                Logger.debug { it }
            }.apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
            .readTimeout(10, TimeUnit.SECONDS)
            .hostnameVerifier { hostname, session ->
                // comma separated trusted hosts; the resource list is used while it is blank
                val trustedHostNames = ""
                // If trustedHostNames holds any text, it is split on commas with no trimming, so
                // "a.com, b.com" yields " b.com", which never matches a host. Otherwise the
                // trusted_host_names string array resource is used.
                val hostNames = if (trustedHostNames.isNotBlank()) {
                    trustedHostNames.split(",").toTypedArray()
                } else {
                    context.resources.getStringArray(R.array.trusted_host_names)
                }
                // Exact, case-sensitive comparison of each listed name with the host being
                // connected to.
                val whiteListDomains = hostNames.any { it == hostname }

                // A listed host is accepted at once; any other host goes through OkHttp's default
                // OkHostnameVerifier check against the session's certificate.
                if (whiteListDomains) true else OkHostnameVerifier.verify(hostname, session)
            }.build()
        // The Realm default is set before any service that might open a database is created.
        initRealm()
        // Downloads share this client, so they get the same timeouts and host check as the other
        // requests.
        DownloadItemProvider.instance.setOkHttpClient(okHttpClient)
        // Must run before UtilsZipFileLoader is built, because that constructor receives
        // DownloadManager.get().
        DownloadManager.init(context)

        permissionManager = PermissionManagerImpl(context)

        // One parser instance is shared by the preferences data source, configManager and
        // jsonAdapter.
        val json = ConfigJsonParser()
        // The repository stores its data in the app's default SharedPreferences, read and written
        // through the shared parser.
        repository = Repository(
            SharedPreferencesDataSource(
                PreferenceManager.getDefaultSharedPreferences(context),
                json
            )
        )

        fileCache = FileCacheImpl(
            context,
            CONFIG_CACHE_NAME
        )

        cachingInterceptor = FilesLoaderCachingInterceptor()

        settings =
            SettingsImpl(
                context,
                repository
            )
        // Gets this while most fields are still unassigned.
        analytics = AnalyticsImpl(
            context,
            settings,
            this
        )
        statistics = StatisticsImpl(
            settings,
            analytics
        )
        languageManager = LanguageManagerIml(
            settings
        )
        network = NetworkImpl(
            repository,
            languageManager,
            context,
            analytics
        )
        locationService = LocationHelper(
            context,
            network
        )
        umsService = UmsService(
            network,
            repository,
            settings
        )
        regulationManager = RegulationManagerImpl(
            context,
            locationService,
            repository
        )
        moreAppsModel = MoreAppsModelImpl(repository)
        push = PushImpl(
            lobby,
            context
        )
        urlTemplate = UrlTemplateImpl(context, this)
        multiDomain = MultiDomainImpl(
            context,
            repository,
            analytics
        )
        urlIdParameterStore = UrlIdParameterStoreImpl(
            repository
        )
        // isAutotest reads the string resource named IsAutotestBuild. If that resource is missing,
        // it falls back to the text of the isWhiteLabelBuild boolean. toBoolean is true only for
        // "true", ignoring case; for example, with the resource missing and isWhiteLabelBuild
        // true, the result is true.
        getUrls = GetUrlsImpl(
            network = network,
            repository = repository,
            urlTemplate = urlTemplate,
            multiDomain = multiDomain,
            urlIdParameterStore = urlIdParameterStore,
            prefs = MultiProcessPrefsDB(context),
            settingsInstance = settings,
            isAutotest = AndroidUtils.getResourceValueByName(
                context,
                "IsAutotestBuild",
                String::class.java,
                context.resources.getBoolean(R.bool.isWhiteLabelBuild).toString()
            ).toBoolean(),
        )
        cookies = CookiesImpl(
            context,
            repository,
            settings,
            getUrls
        )
        onlineFilesLoader = OnlineFilesLoaderImpl(
            fileCache,
            cookies,
            okHttpClient
        )
        // The caching interceptor is attached once here, so every online file load passes through
        // it.
        onlineFilesLoader.addInterceptor(
            cachingInterceptor
        )
        offlineFilesLoader =
            CacheFilesLoaderImpl(
                fileCache
            )
        fileLoader = FileLoaderImpl(
            onlineFilesLoader,
            offlineFilesLoader
        )
        updateManager = UpdateManagerImpl(
            context,
            this,
            lobby
        )

        gamePreferences = GamePreferencesImpl(context)
        userGameService = UserGameServiceImpl(
            this,
            gamePreferences
        )
        fingerprintManager = FingerprintManagerImpl.getInstance(
            context,
            settings
        )
        fingerprintLogin = FingerprintLoginImpl(
            settings,
            repository,
            cookies,
            fingerprintManager
        )
        devicePrint = DevicePrintImpl(context)
        landingPageHelper = LandingPageHelperImpl(
            repository
        )
        userService = UserServiceImpl(
            context,
            network,
            umsService,
            cookies,
            multiDomain,
            repository,
            settings,
            analytics,
            statistics,
            getUrls,
            updateManager,
            regulationManager,
            userGameService,
            object : WaitingMessagesManager.OnBeforeLogoutCallback {
                // Forwards to waitingMessagesManager, which is assigned below. A call made before
                // that assignment would throw UninitializedPropertyAccessException.
                override suspend fun onBeforeLogout(force: Boolean) {
                    waitingMessagesManager.onBeforeLogout(force)
                }
            },
            fingerprintLogin,
            this
        )

        // WindowSessionServiceImpl is created inline, so only the WindowSessionManager holds it.
        windowSessionManager = WindowSessionManager(
            windowSessionService = WindowSessionServiceImpl(
                network, userService, repository
            ),
            umsService = umsService,
            parent = lobby
        )

        waitingMessagesManager =
            WaitingMessagesManagerImpl(
                network,
                umsService,
                userService,
                lobby,
                repository
            )
        contentFilter = ContentFilterImpl(
            userService,
            repository
        )
        sortFiltersSectionState =
            SortFiltersSectionStateImpl()
        gameListHolderForNewGameDetails =
            GameListHolderForNewGameDetails()
        gamesRepository =
            GamesRepositoryImpl(
                repository,
                contentFilter,
                multiDomain
            )
        gameAdvisorManager = GameAdvisorManagerImpl(
            repository,
            umsService
        )
        lobbyRepository =
            LobbyRepositoryImpl(
                repository,
                gamesRepository
            )
        // Built from userService's account phase, user state and player tag flows, so it has to
        // come after userService.
        userVerificationHelper = UserVerificationHelper(
            userService.accountBusinessPhaseStateFlow,
            userService.userStateFlow,
            userService.playerTagsChangeFlow,
            repository,
            lobby.commonDialogs
        )

        reconnectionManager = DefaultReconnectionManager(
            context,
            lobby,
            network,
            userService,
            repository,
            this
        )
        // Network is built before the reconnection manager, which needs it, so this property
        // assignment closes the loop between the two afterwards.
        network.reconnectionManager = reconnectionManager
        gameLayer = GameLayerImpl(
            context,
            network,
            userService,
            repository,
            gamesRepository,
            multiDomain,
            analytics,
            okHttpClient,
            contentFilter,
            settings,
            userGameService
        )
        // Relies on DownloadManager.init, called earlier in this constructor.
        utilsZipFileLoader = UtilsZipFileLoader(
            context,
            DownloadManager.get(),
            zipFileDownloadedSharedFlow
        )
        // The popup and toaster managers receive the same set of collaborators; their init calls
        // run later, in loadInitialConfigs.
        popupMessagesManager =
            PopUpMessagesManagerImpl(
                network,
                lobby.commonDialogs,
                userService,
                gamesRepository,
                gameLayer,
                suspendable,
                repository
            )
        toasterMessagesManager =
            ToasterMessageManagerImpl(
                network,
                lobby.commonDialogs,
                userService,
                gamesRepository,
                gameLayer,
                suspendable,
                repository
            )
        promotions =
            PromotionsImpl(
                contentFilter,
                this,
                gamesRepository,
                settings,
                getUrls,
                context
            )
        inGameLobby =
            InGameLobbyImpl(
                repository,
                gamesRepository
            )
        configManager = ConfigManager(
            repository,
            gamesRepository,
            languageManager,
            multiDomain,
            context,
            json,
            JsonMergerImpl(),
            JsonReferencesProcessorImpl()
        )
        jsonAdapter = JsonAdapter(
            context,
            getUrls,
            repository,
            gamesRepository,
            GameDownloadInfoProvider,
            gameLayer,
            json
        )
        maintenance =
            MaintenanceImpl(
                getUrls,
                repository,
                languageManager,
                context
            )
        // Gives the lobby the lobby repository built above; lobbyRepository has to exist before
        // this call.
        lobby.injectRepository(
            lobbyRepository
        )
        rateMyAppController =
            RateMyAppController(
                lobby.commonDialogs,
                context,
                repository
            )
        realityCheck = RealityCheckImpl(
            this,
            lobby
        )
        errorManager =
            DynamicErrorManager(
                context,
                repository,
                lobby
            )
        chat =
            ChatImpl(
                context,
                repository,
                getUrls,
                userService,
                okHttpClient
            )
        localNotificationsManager =
            LocalNotificationManagerImpl(
                context,
                repository
            )
        leaderboardHelper =
            LeaderboardHelper(this)
        // The cast cannot fail here, because locationService is assigned a LocationHelper earlier
        // in this constructor.
        velveTecHelper = VelveTecHelper(
            userService,
            repository,
            lobby,
            locationService as LocationHelper,
            context
        )
        phoneVerificationHelper = PhoneVerificationHelper(
            repository,
            network,
            lobby.commonDialogs,
            userService
        )
        playerTagsHelper = PlayerTagsHelper(
            repository,
            umsService,
            userService,
            network,
            lobby.commonDialogs
        )
        temporaryAgeVerification = TemporaryAgeVerificationImpl(
            userService, repository
        )

        // Registers a lambda rather than a fixed value, so the app name is read from the context
        // whenever I18N replaces the placeholder.
        I18N.setLambdaForReplacePlaceholder("[appName]") {
            context.getAppName()
        }
    }

    /**
     * Created on first access, once repository, okHttpClient and getUrls are all set.
     */
    override val liveAgentChatHelper: LiveAgentChatHelper by lazy {
        LiveAgentChatHelper(
            repository,
            okHttpClient,
            getUrls
        )
    }
    /**
     * The bingo domain is read from the licensee environment config only on first access, so
     * configuration must already be loaded by then. Because lazy keeps the first instance, later
     * config reloads do not change the domain.
     */
    override val bingoLobbyClient: BingoLobbyClient by lazy {
        BingoLobbyClient(
            okHttpClient,
            repository.licenseeEnvironmentConfig.bingoDomain,
            userService
        )
    }

    /**
     * Read through gameLayer on every access, so it always reflects the game layer's current
     * instance.
     */
    override val gameManagement: GameManagement get() = gameLayer.gameManagement

    fun prepareDeepLinkNavigator(navigator: DeepLinkNavigator) {
        deepLinkNavigator = navigator
    }

    /**
     * True if the licensee config enables location checks, or if this is a Google Play build. It
     * reads repository.configs, so configuration must already be loaded.
     */
    fun isLocationCheckEnabled(): Boolean =
        repository.configs.licenseeSettings.locationCheck.isEnabled || AppUtils.isGooglePlayBuild(context)

    /**
     * This overload, which receives the activity, only forwards the change to push.
     */
    fun onConfigurationChanged(newConfig: Configuration, activity: FragmentActivity) {
        push.onConfigurationChanged(newConfig, activity)
    }

    /**
     * Does nothing until configuration is loaded and the language manager has its repository.
     * After that, if I18N is initialized and the localized ISO code differs from the current
     * locale, ignoring case, it invalidates. For example, "en" against "EN" keeps the state, while
     * "de" against "en" invalidates it, so the next load runs the full setup in the new language.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val regulationConfig = if (repository.isConfigInitialized) repository.regulationConfig else null
        if (regulationConfig == null || !languageManager.hasRepository()) return
        if (
            I18N.get().isInitialized
            && !languageManager.getLocalizedLanguage(context).isoCode.equals(I18N.get().currentLocale, true)
        ) {
            invalidate()
        }
    }

    /**
     * True until loadInitialConfigs has completed, and again after any invalidate or reload.
     */
    override fun needValidation(): Boolean = !isInitialized

    /**
     * Clears the flag first so loadInitialConfigs runs every setup step, always with the
     * maintenance check. The change event is emitted only after the load returns; if the load
     * throws, nothing is emitted and isInitialized stays false.
     */
    override suspend fun reloadConfig(
        loadPhpUrl: String?,
        envUrl: String?,
        contentUrl: String?,
        intent: Intent
    ) {
        isInitialized = false
        loadInitialConfigs(true, loadPhpUrl, envUrl, contentUrl, intent)
        configChangedSharedFlow.onNext()
    }

    /**
     * CMS client, created on first use; init and the CMS preference methods below create it if
     * needed.
     */
    val cms: Cms by lazy { Cms(context, okHttpClient) }
    /**
     * Created on first use, and it creates the CMS client if that does not exist yet.
     */
    val netCodeManager: NetCodeManager by lazy { NetCodeManager(cms) }
    val categoryController: CategoryController by lazy { CategoryController(gamesRepository) }
    private val meters by lazy { MetersController(analytics) }

    /** The device's own address, as set on a retry of the start. */
    var clientIp: String? = null
        private set

    fun getMetersController(): MetersController = meters

    /**
     * Signs the build's CMS account in (its name and password are resources the build names),
     * unless the session already holds a token, then loads the configuration.
     */
    suspend fun init(cmsUser: String, cmsPassword: String, jwtToken: String?, checkMaintenancePage: Boolean, initialIntent: Intent) {
        // The token, whether supplied by the caller or returned by the CMS login, is stored in
        // settings before configuration loading starts.
        settings.jwtToken = jwtToken ?: cms.login(
            AndroidUtils.getResourceValueByName(context, cmsUser, String::class.java, ""),
            AndroidUtils.getResourceValueByName(context, cmsPassword, String::class.java, "")
        )
        loadInitialConfigs(checkMaintenancePage, initialIntent = initialIntent)
    }

    /** The payment methods the CMS offers, kept for the cashier. */
    fun initPaymentMethodPreferences() {
        // Does nothing while no CMS mapping is loaded or while it has no payment methods; toSet
        // drops duplicate entries.
        cms.cmsJsonMapping?.paymentMethods?.let { settings.setCustomStringSet(PAYMENT_METHODS_KEY, it.toSet()) }
    }

    /** The preferences the CMS gives, kept as settings. */
    fun initCMSPreferences() {
        // Copies each CMS key and value into settings; it does nothing while no mapping is loaded.
        cms.cmsJsonMapping?.preferences?.forEach { (key, value) -> settings.setCustomValue(key, value) }
    }

    fun refreshOptMessages(language: String) {
        // Falls back to an empty value when there is no mapping, no messages, or no entry for the
        // given language.
        cms.optMessages = cms.cmsJsonMapping?.optMessages?.get(language).orEmpty()
    }

    fun setClientIp() {
        // Walks every address of every network interface in the order the system lists them, and
        // takes the first IPv4 address that is not a loopback. On an IPv6-only device the result
        // is null. orEmpty also covers the case where getNetworkInterfaces returns null.
        clientIp = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    }

    fun invalidateOnExit() {
        // Besides the normal invalidation, this also clears the cached promotion cash.
        invalidate()
        isFirstEntrance = true
        promotions.promotionCash = null
    }

    override val preferences: AppPreferences get() = AppPreferences.instance(context)

    override fun clearAuthTokens() {
        // Removes only the WebView's session cookies; persistent cookies stay. The null callback
        // means completion is not observed.
        CookieManager.getInstance().removeSessionCookies(null)
    }

    override fun invalidate() {
        // Cache clearing runs on an IO coroutine, while the flag drops immediately without waiting
        // for the clearing to finish.
        ioScopeNonCancelable.launchCatching {
            fileCache.clear()
        }
        isInitialized = false
    }

    /**
     * The whole load runs on Dispatchers.IO; exceptions from any step reach the caller after
     * timeLap has logged them.
     */
    override suspend fun loadInitialConfigs(
        checkMaintenancePage: Boolean,
        loadPhpUrl: String?,
        envUrl: String?,
        contentUrl: String?,
        initialIntent: Intent
    ): Unit = withContext(Dispatchers.IO) {
        // The full setup runs only when not yet initialized; a call after a successful load skips
        // straight to the steps after this block.
        if (!isInitialized) {
            try {
                timeLap("apply installer configuration") {
                    startLoadGameContentConfig(loadPhpUrl, envUrl, contentUrl)
                }
            } catch (e: FileCache.NoCachedFileException) {
                throw Network.NoInternetException(e.toString())
            }

            multiDomain.checkInitializationByOgw()

            // A failure to update domains is swallowed here, so startup continues; timeLap has
            // still logged the error.
            runCatching {
                timeLap("updateDomains") {
                    multiDomain.updateDomains()
                }
            }

            // Any failure while connecting is wrapped in ImsConnectionException, so callers can
            // tell a connection failure apart from a configuration failure.
            try {
                timeLap("connect to IMS") {
                    network.connect()
                }
            } catch (t: Throwable) {
                throw ImsConnectionException(t)
            }

            timeLap("define location") {
                locationService.defineLocation()
            }

            // These subsystems start in this fixed order, after the connection and location steps.
            // The game layer receives this object and the lobby.
            timeLap("init analytics, updateManager, gameLayer, toastermanager, popupManager") {
                analytics.init(initialIntent)
                updateManager.init()
                gameLayer.init(this@MiddleLayer, lobby)
                toasterMessagesManager.init()
                popupMessagesManager.init()
            }
            timeLap("init Push") {
                push.init()
            }
            timeLap("init devicePrint") {
                devicePrint.init()
            }
            timeLap("validate country") {
                regulationManager.validateCountry()
            }
            timeLap("loadPredefinedUrls") {
                getUrls.loadPredefinedUrls()
            }

            // Reached only when every earlier step in the block has succeeded.
            timeLap("cachingInterceptor.writeToCache") { cachingInterceptor.writeToCache() }
        }
        // This step and those below run on every call, whether or not the full setup above ran.
        timeLap("loadConfigurableUrls") {
            getUrls.loadConfigurableUrls()
        }
        timeLap("updateManager.checkImagesCache()") {
            updateManager.checkImagesCache()
        }
        timeLap("jsonAdapter.processJson") {
            jsonAdapter.processJson(fileLoader)
        }
        // Set after the JSON is processed but before error handling, the maintenance check and the
        // update check. If one of those later steps throws, the flag stays true and the next call
        // skips the full setup.
        isInitialized = true
        timeLap("errorManager.handleErrors") {
            errorManager.handleErrors()
        }

        if (checkMaintenancePage) {
            timeLap("maintenance check") {
                maintenance.checkMaintenance()
            }
        }

        timeLap("checkUpdates") {
            updateManager.checkUpdates()
        }
    }

    /**
     * Returns at once unless the licensee enables external config. Otherwise the reload runs on a
     * background IO coroutine and the caller does not wait for it.
     */
    override fun reloadExternalJson() {
        if (!repository.licenseeSettings.isExternalConfigEnabled) return
        ioScopeNonCancelable.launchCatching {
            reloadExternalJsonSuspended()
        }
    }

    /**
     * Unlike reloadExternalJson, this version does not check the licensee setting and suspends
     * until processing ends.
     */
    override suspend fun reloadExternalJsonSuspended() {
        jsonAdapter.processJson(fileLoader)
    }

    /**
     * After logout, the external JSON is reloaded under the same licensee setting.
     */
    override fun onLogout() {
        reloadExternalJson()
    }

    /**
     * Cleared while a launch is in progress; runGame ignores calls until a branch sets it back.
     */
    private var allowedGameLaunch = true

    /**
     * In real mode while logged out, the login event is sent and the flag reset. In real mode with
     * a restriction, the dialog is shown and the flag reset. In real mode otherwise, the game
     * starts on a UI coroutine and the flag resets after startGame returns. Demo mode calls
     * startGame directly.
     */
    override fun runGame(
        context: FragmentActivity,
        params: LaunchGameParams
    ) {
        if (allowedGameLaunch) {
            // Taps are ignored until this launch has gone through.
            allowedGameLaunch = false

            val isRealMode = params.isRealMode
            // A logged-out real-money launch never starts the game; it asks observers of
            // appEventFlow to show a login for this game, passing along its analytics parameters.
            if (isRealMode && !repository.userInfo.isLoggedIn) {
                appEventSubject.onNext(
                    AppEvent.loginForGame(
                        params.gameInfo,
                        params.analyticsParams
                    )
                )
                allowedGameLaunch = true
            } else if (isRealMode) {
                if (userVerificationHelper.isShowRealGameRestriction) {
                    userVerificationHelper.showRealGameRestrictionDialog(context)
                    allowedGameLaunch = true
                } else {
                    // On this path the flag stays false until startGame returns inside the
                    // coroutine.
                    uiScopeNonCancelable.launch {
                        gameLayer.startGame(context, params)
                        allowedGameLaunch = true
                    }
                }
            } else {
                gameLayer.startGame(context, params)
                allowedGameLaunch = true
            }
        }
    }

    override fun updateCategoryCheckedStateFlow(value: String) {
        // tryEmit on a MutableStateFlow always succeeds; an equal value does not notify collectors
        // again.
        _categoryCheckedStateFlow.tryEmit(value)
    }

    /**
     * A missing isGameInfoScreenExpandable value in the new_game_info style counts as false.
     */
    override fun isNewGamesDetailsExpandable(): Boolean {
        return lobbyRepository
            .commonStyles
            .requireConfigStyle("screen_game_info:new_game_info")
            .isGameInfoScreenExpandable ?: false
    }

    /**
     * All three conditions must hold: filter mode SORT_FILTERS, a filter list button that is not
     * hidden (a missing style counts as shown), and the repository's own flag. For example,
     * SORT_FILTERS with the button hidden gives false.
     */
    override val isAutoscrollCategoryEnabled: Boolean get() {
        val style = lobbyRepository.styles["sort_filters_search:sort_filters_search_"]
        val isButtonHidden = style?.getContentStyle("button:filter_list_button")?.isHidden ?: false
        val isAutoScrollFilter = gamesRepository.filterMode == FilterMode.SORT_FILTERS

        return isAutoScrollFilter && !isButtonHidden && gamesRepository.isAutoscrollCategoryEnabled
    }

    /**
     * Autoscroll is paused when no tag category is selected, or when the selection equals the
     * initial marker value.
     */
    override val isAutoscrollCategoryPause: Boolean get() {
        val tagFilterCategorySelected = sortFiltersSectionState.tagFilterCategorySelected

        return tagFilterCategorySelected.isNullOrBlank() ||
                tagFilterCategorySelected == "INITIAL_FILTER_CATEGORY_SELECTED"
    }

    /**
     * Opens the URL mapped to the user_verification id through an ACTION_VIEW intent.
     */
    override suspend fun buildUserVerificationIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(getUrls.getUrl(USER_VERIFICATION_URL_ID)))

    /**
     * A missing isGameScrollDisabled value in the new_game_info style counts as false, so
     * scrolling stays enabled.
     */
    override fun isNewGamesDetailsScrollDisabled(): Boolean {
        return lobbyRepository
            .commonStyles
            .requireConfigStyle("screen_game_info:new_game_info")
            .isGameScrollDisabled ?: false
    }

    /**
     * The order is fixed: start the download timer, wait for the installer, initialize the domain
     * from the CDN, load configs, save the notification config, stop the timer, then set demo
     * balances. If a step throws, the steps after it, including the timer end, do not run.
     */
    suspend fun startLoadGameContentConfig(
        loadPhpUrl: String?,
        envUrl: String?,
        contentUrl: String?,
        onConfigsObtained: ((GameContentConfig) -> Unit)? = null
    ) {
        Duration.start("configuration_download_time")
        initializeInstaller()
        multiDomain.initializeByCdn()
        // Null env and content URLs are passed on as empty text. The callback is forwarded only
        // when the caller supplied one.
        configManager.loadConfigs(loadPhpUrl, fileLoader, envUrl.orEmpty(), contentUrl.orEmpty(), context) { onConfigsObtained?.invoke(it) }
        localNotificationsManager.saveConfig()
        Duration.end("configuration_download_time")
        userService.balanceManager.setDemoBalances()
    }

    /**
     * Public entry point; it always passes the callback on.
     */
    override suspend fun loadGameContentConfig(
        loadPhpUrl: String?,
        envUrl: String?,
        contentUrl: String?,
        onConfigsObtained: (GameContentConfig) -> Unit
    ) {
        startLoadGameContentConfig(loadPhpUrl, envUrl, contentUrl, onConfigsObtained)
    }

    /**
     * Suspends until updateManager reports the installer ready through its callback. With
     * Dispatchers.Unconfined, the code after resume continues on whatever thread ran the callback.
     * A second call of that callback would make resume throw IllegalStateException, and without
     * any call the coroutine stays suspended until it is cancelled.
     */
    suspend fun initializeInstaller() {
        withContext(Dispatchers.Unconfined) {
            // waits until the installer reports that it is ready
            suspendCancellableCoroutine<Unit> { continuation ->
                updateManager.initializeInstaller { continuation.resume(Unit) }
            }
        }
    }

    /**
     * Measures wall-clock time around the block and logs start, success or failure with the
     * elapsed milliseconds; a block taking 1200 ms logs "succeed in 1200 ms". The result is
     * returned unchanged, and any exception is logged and rethrown as it was.
     */
    suspend fun <T> timeLap(name: String, block: suspend () -> T): T {
        val timeBefore = System.currentTimeMillis()
        Logger.debug { "$INITIALIZATION_FLOW: $name started" }
        try {
            val result = block()
            val millis = System.currentTimeMillis() - timeBefore
            Logger.debug { "$INITIALIZATION_FLOW: $name succeed in $millis ms" }
            return result
        } catch (t: Throwable) {
            val millis = System.currentTimeMillis() - timeBefore
            Logger.error { "$INITIALIZATION_FLOW: $name failed in $millis ms: $t" }
            throw t
        }
    }
}
