/*
 * Runs the splash screen: it checks permissions, plays a splash video and loads configuration
 * through MiddleLayer on IO coroutines, then sends the user to the right screen. The video and the
 * config load run side by side. They meet through splashVideoFinished, configsLoaded and
 * configLoadingThrowable, which are read and written under synchronized(this) in the handlers, so
 * whichever side finishes second handles the result exactly once. A successful load passes through
 * one-time dialogs, the installer mapping and the language selector before navigateToMainScreen.
 * Installer configuration comes from the intent's configJson extra or from a copy saved in
 * preferences before the update screen.
 */
package com.bralevo.unified.splashscreen

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.URLUtil
import com.google.gson.Gson
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.configmanager.ImsConnectionException
import com.bralevo.middle.configmanager.JsonAdapter
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.location.strategy.LocationNotEnabledException
import com.bralevo.middle.maintenance.Maintenance
import com.bralevo.middle.model.config.DynamicErrorManager
import com.bralevo.middle.model.config.InstallerConfig
import com.bralevo.middle.model.config.InstallerMappings
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.network.Network
import com.bralevo.middle.network.RequestType
import com.bralevo.middle.regulation.LobbyRegulationManager
import com.bralevo.middle.update.UpdateManager
import com.bralevo.unified.BuildConfig
import com.bralevo.unified.R
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.utils.AppPreferences
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.Utils
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.utils.currentAppPackageTheSame
import com.bralevo.utils.isApplicationInstalled
import java.io.File
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * intent is a var because onNewIntent replaces it; the current value is passed to middleLayer.init
 * and navigateToMainScreen.
 */
class SplashScreenPresenter(
    val context: Context,
    val middleLayer: MiddleLayer,
    private val view: SplashScreenContract.View,
    private val navigator: SplashScreenContract.Navigator,
    val checkMaintenancePage: Boolean,
    private var intent: Intent,
    private val uiScope: CoroutineScope
) : SplashScreenContract.Presenter {

    companion object {
        val LOG_TAG = SplashScreenPresenter::class.java.simpleName
        const val RAW_TYPE = "raw"
        const val SPLASH_VIDEO_FILE = "splash_video"
        /**
         * File name of the downloaded video, looked up directly under context.filesDir when no raw
         * resource is bundled.
         */
        const val SPLASH_VIDEO_FILE_WITH_FORMAT = "splash_video.mp4"
    }

    /**
     * The running config load. It blocks a second load while active, decides whether
     * updateLoadingView redraws, and is cancelled by retryClicked.
     */
    private var configJob: Job? = null
    /**
     * Set when location stays disabled, so onResume keeps showing the cannot-detect-location view
     * instead of starting a load; each load or retry clears it.
     */
    private var locationUnresolvedWasGot: Boolean = false
    /**
     * Together with configsLoaded and configLoadingThrowable, this is the meeting state between
     * video and config load, guarded by synchronized(this) in the handlers.
     */
    private var splashVideoFinished: Boolean = false
    private var configsLoaded: Boolean = false
    private var configLoadingThrowable: Throwable? = null
    /**
     * Passed unchanged to navigateToMainScreen.
     */
    private var showLoginOnStart: Boolean = false

    private var startEventTime: Long = 0

    /**
     * Set once the user continues past the update screen, so a later
     * OptionalUpdateAvailableException does not redirect there again.
     */
    private var isOptionalUpdateCancelled = false
    /**
     * Raw configJson extra, saved to preferences before any update navigation so processIntent can
     * restore it on a later intent.
     */
    private var installerConfigJson: String? = null

    private var localSplashVideoAssetPath = "android.resource://%s/$RAW_TYPE/$SPLASH_VIDEO_FILE"

    init {
        // Formatting must happen here because the template needs context, which exists only after
        // construction.
        localSplashVideoAssetPath = localSplashVideoAssetPath.format(context.packageName)
        // Runs at construction, so an installer config from the launching intent is in the
        // repository before the first onResume.
        processIntent()
    }

    /**
     * The branch order matters. An unresolved location wins over everything. With no denied
     * permissions, video and loading start. A finished, denied request shows the denied groups.
     * Anything else asks for permissions. Repeated resumes are harmless because loadInitialConfigs
     * returns while a load is active.
     */
    override fun onResume() {
        view.showLoadingScreen(middleLayer.settings.isFirstLaunch)
        val permissionManager = middleLayer.permissionManager
        when {
            locationUnresolvedWasGot -> view.showCannotDetectLocation()
            !permissionManager.hasDeniedPermissions() -> {
                startPlaySplashVideo()
                loadInitialConfigs(checkMaintenancePage)
            }
            permissionManager.werePermissionsRequested() && !permissionManager.isPermissionRequestActive() ->
                view.showPermissionsDenied(permissionManager.getDeniedPermissionGroupNameList())
            else -> uiScope.launch(Dispatchers.IO + Job()) {
                Logger.debug(
                    LOG_TAG,
                    "Permissions request: ${permissionManager.hasDeniedPermissions()} - ${permissionManager.werePermissionsRequested()} - ${permissionManager.isPermissionRequestActive()}"
                )
                permissionManager.requestPermissions(this@SplashScreenPresenter)
            }
        }
    }

    override fun onPause() {
    }

    fun startPlaySplashVideo() {
        // Prevents replaying after the video ended or after it was found absent.
        if (splashVideoFinished) {
            return
        }
        val videoPath =
            "${context.filesDir}/${SPLASH_VIDEO_FILE_WITH_FORMAT}"

        // A bundled raw resource takes precedence over a previously downloaded file.
        if (Utils.isRawResourceExist(
                context,
                SPLASH_VIDEO_FILE,
                RAW_TYPE,
                context.packageName
            )
        ) {
            view.playSplashVideo(localSplashVideoAssetPath)
        } else if (File(videoPath).exists()) {
            view.playSplashVideo(videoPath)
        } else {
            // With no video at all, the config result is handled as soon as it arrives.
            splashVideoFinished = true
        }
    }

    /**
     * Does nothing if the splash video is bundled as a raw resource,
     * otherwise downloads it in the background.
     */
    private fun loadSplashVideoFromNetworkIfNeed() {
        if (Utils.isRawResourceExist(
                context,
                SPLASH_VIDEO_FILE,
                RAW_TYPE,
                context.packageName
            )
        ) {
            return
        }
        // This is fire-and-forget with its own Job, so the config load does not wait for the
        // download. Because onResume calls startPlaySplashVideo before loading, a fetched video
        // can only play on a later call.
        uiScope.launch(Dispatchers.IO + Job()) {
            try {
                val media =
                    middleLayer.network.loadImage(RequestType.SPLASH_VIDEO)

                // Only a real video is stored; a missing source or a picture is ignored.
                if (media?.source != null && !media.isPicture) {
                    media.saveFile(context)
                }
            } catch (e: Exception) {
                // a missing splash video is not critical
            }
        }
    }

    private fun loadInitialConfigs(checkMaintenancePage: Boolean) {
        // The flag and start time are reset even when the guard below returns early.
        locationUnresolvedWasGot = false
        startEventTime = System.currentTimeMillis()
        if (configJob != null && configJob!!.isActive) {
            return
        }
        configJob = uiScope.launch(Dispatchers.IO) {

            try {
                loadSplashVideoFromNetworkIfNeed()
                // The first part of the pair is the mapping object, the second a string passed to
                // initCMS; a null mapping gives "N/A" and a null config version.
                val mapping = middleLayer.cms.getMapping()
                middleLayer.cms.cmsJsonMapping = mapping?.first
                middleLayer.settings.initCMS(mapping?.second ?: "N/A")
                middleLayer.settings.initConfigVersion(mapping?.first?.cmsMapping?.configVersion)

                // A stored JWT is reused only when maintenance checking is on and a config was
                // already initialized; otherwise init gets null.
                val jwtToken =
                    if (checkMaintenancePage && middleLayer.repository.isConfigInitialized)
                        middleLayer.settings.jwtToken
                    else null

                // Failures here, such as blocked country, update or maintenance exceptions,
                // surface as throwables that handleInitializationError dispatches by type.
                middleLayer.init(BuildConfig.CMS_USER, BuildConfig.CMS_PASSWORD, jwtToken, checkMaintenancePage, intent)
                middleLayer.initPaymentMethodPreferences()

                if (middleLayer.repository.licenseeSettings.isMeterViewOnLaunchEnabled) {
                    middleLayer.getMetersController().sendViewMeter()
                }
            } catch (throwable: Throwable) {
                onErrorConfig(throwable)
                return@launch
            }

            onSuccessConfig(Unit)
        }
    }

    /**
     * The post-load game work runs in its own IO coroutine before the meeting point, so the view
     * is only updated once games and categories are ready.
     */
    private val onSuccessConfig: (Unit) -> Unit = {
        uiScope.launch(Dispatchers.IO) {
            middleLayer.settings.isContentEligibleForKids = true

            if (middleLayer.settings.isFirstLaunch) {
                middleLayer.gameLayer.initFavoriteGames()
            }
            middleLayer.gameLayer.getAllGames().let {
                // An empty game list leaves the lobby categories as they were.
                if (it.isNotEmpty()) {
                    middleLayer.categoryController.updateLobbyCategories(it)
                }
            }

            // Marks the configs as loaded only if the video is still playing; if it already ended,
            // this side handles the result now and splashVideoFinished will not.
            val handleNow = synchronized(this@SplashScreenPresenter) {
                if (!splashVideoFinished) {
                    configsLoaded = true
                }
                splashVideoFinished
            }
            if (handleNow) {
                handleInitializationSuccess()
            }
        }
    }

    /**
     * This runs on the loading coroutine's thread. It stores the throwable for splashVideoFinished
     * to replay, or handles it directly if the video has already ended.
     */
    private val onErrorConfig = { throwable: Throwable ->
        val handleNow = synchronized(this@SplashScreenPresenter) {
            if (!splashVideoFinished) {
                configLoadingThrowable = throwable
                configsLoaded = true
            }
            splashVideoFinished
        }
        if (handleNow) {
            handleInitializationError(throwable)
        }
    }

    private fun handleInitializationError(throwable: Throwable) {
        val repository = middleLayer.repository
        val hasConfig = repository.isConfigInitialized

        // Both maintenance branches require an initialized config with the maintenance page
        // enabled. For example, an ImsConnectionException before any config exists skips them and
        // reaches showCannotConnectToServerError.
        val isMaintenancePageEnabled =
            hasConfig && repository.licenseeSettings.isMaintenancePageEnabled

        // The cases are tested top to bottom and the first match wins, so specific exception types
        // must stay above the generic else.
        when {
            throwable is LobbyRegulationManager.BlockedCountryException -> view.showBlockedCountry()
            throwable is LobbyRegulationManager.UnknownCountryException -> view.showUnknownCountry()
            throwable is LocationNotEnabledException -> view.showLocationNotEnabled(throwable)
            // The Google Play update exceptions pass true as the second argument, while the other
            // update exceptions below pass false.
            throwable is UpdateManager.GooglePlayForceUpdateAvailableException -> navigator.navigateToUpdateScreen(
                true,
                true
            )
            throwable is UpdateManager.GooglePlayOptionalUpdateAvailableException -> navigator.navigateToUpdateScreen(
                false,
                true
            )
            throwable is Network.NoInternetException -> view.showNoInternetError()
            // Only the NO_CONNECTION error counts as offline; any other GetUrlsException falls
            // through to the generic server error.
            throwable is GetUrls.GetUrlsException && throwable.error == GetUrls.Error.NO_CONNECTION -> view.showNoInternetError()
            throwable is DynamicErrorManager.ExternalJsonException -> navigator.closeCurrentScreen()
            throwable is JsonAdapter.JsonAdapterException -> view.showRetry(throwable.message)
            isMaintenancePageEnabled && (throwable is TimeoutException || throwable is ImsConnectionException) -> {
                val defaultPageUrl = middleLayer.maintenance.defaultPageUrl
                // URLUtil.isValidUrl returns false for a null or empty string, so the !! is
                // reached only with a non-null URL.
                if (URLUtil.isValidUrl(defaultPageUrl)) {
                    navigator.navigateToMaintenancePage(defaultPageUrl!!)
                } else {
                    view.showNativeMaintenance()
                }
            }
            isMaintenancePageEnabled && throwable is Maintenance.MaintenanceHappeningException ->
                if (throwable.pageUrl != null) navigator.navigateToMaintenancePage(throwable.pageUrl!!)
                else view.showNativeMaintenance()
            throwable is UpdateManager.ForceUpdateAvailableException -> {
                // The installer JSON is persisted so that processIntent can restore it when the
                // app is reopened by an intent with an explicit package.
                AppPreferences.instance(context).saveInstallerConfigJson(installerConfigJson)
                navigator.navigateToUpdateScreen(
                    true,
                    false
                )
            }
            throwable is UpdateManager.OptionalUpdateAvailableException -> {
                if (isOptionalUpdateCancelled) {
                    // Returning here also skips printStackTrace for this case.
                    return
                }
                AppPreferences.instance(context).saveInstallerConfigJson(installerConfigJson)
                navigator.navigateToUpdateScreen(false, false)
            }
            else -> view.showCannotConnectToServerError()
        }
        throwable.printStackTrace()
    }

    /**
     * A chain of gates: each one-time dialog or the language selector returns early and leaves the
     * rest of the flow to later view callbacks. pushesAllowed re-enters from the top, where the
     * set flag lets the notification gate pass.
     */
    fun handleInitializationSuccess() {
        middleLayer.settings.isFirstLaunch = false
        // This runs before any dialog, so the app may hand over to another package and close
        // before anything else is shown.
        doSuicideIfRequired()

        if (!middleLayer.settings.notificationPermissionDialogShown &&
            middleLayer.repository.sdkConfig?.values?.any { it.requiresPushPermission } == true
        ) {
            middleLayer.settings.notificationPermissionDialogShown = true
            view.showNotificationPermissionDialog()
            return
        }

        if (middleLayer.repository.licenseeSettings.isPopupNearbyDevicesEnabled &&
            !middleLayer.settings.nearbyDevicesPermissionDialogShown &&
            middleLayer.velveTecHelper.isVelveTecEnabledInConfigs && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            middleLayer.settings.nearbyDevicesPermissionDialogShown = true
            view.showNearbyDevicesPermissionDialog()
            return
        }

        middleLayer.settings.onAppLaunched()

        if (middleLayer.repository.installerConfig != null) {
            InstallerMappings.initRepository(
                context,
                middleLayer.repository
            )
        }

        // Leaving for the language selector skips game cleanup and main-screen navigation here.
        if (middleLayer.languageManager.languageSelectorEnabled() && !middleLayer.languageManager.languageSelected()) {
            navigator.navigateToLanguageSelector()
            return
        }

        middleLayer.gameLayer.removeUnnecessaryGames()

        // Messages and CMS preferences are refreshed on IO before navigating, so the next screen
        // starts with them in place.
        uiScope.launch(Dispatchers.IO + Job()) {
            middleLayer.refreshOptMessages(middleLayer.settings.currentLanguage)
            middleLayer.initCMSPreferences()
            navigateToNextScreen()
        }
    }

    override fun updateLoadingView() {
        // The loading screen is redrawn only while a config load is still running.
        if (configJob != null && configJob!!.isActive) {
            view.showLoadingScreen(middleLayer.settings.isFirstLaunch)
        }
    }

    override fun goToSettingsClicked() {
        navigator.navigateToSettings()
    }

    override fun onEnableServicesClicked() {
        middleLayer.permissionManager.reset()
        navigator.navigateToApplicationInfo()
    }

    override fun onBackFromUpdateScreen(isContinue: Boolean) {
        if (isContinue) {
            // Continuing past an optional update finishes the remaining start-up steps here
            // instead of re-running handleInitializationSuccess.
            isOptionalUpdateCancelled = true
            uiScope.launch(Dispatchers.IO + Job()) {
                middleLayer.repository.installerConfig?.let {
                    InstallerMappings.initRepository(context, middleLayer.repository)
                }

                if (middleLayer.languageManager.languageSelectorEnabled() && !middleLayer.languageManager.languageSelected()) {
                    navigator.navigateToLanguageSelector()
                } else {
                    middleLayer.refreshOptMessages(middleLayer.settings.currentLanguage)
                    middleLayer.initCMSPreferences()
                    val blackListTitles = middleLayer.netCodeManager.gameBlackList
                    // Blacklist entries match lowercased game names. For example, with "slots" in
                    // the list, a game named "Slots" is selected for the removal dialog.
                    val games = middleLayer.gameLayer.getAllGames().filter {
                        blackListTitles.contains(it.name.lowercase())
                    }
                    if (games.isNotEmpty()) {
                        // The removal dialog is shown on the main thread because Android views
                        // must be touched there.
                        withContext(Dispatchers.Main) {
                            showRemovalDialog(games)
                        }
                    } else {
                        navigateToNextScreen()
                    }
                }
            }
        } else closeApplication()
    }

    override fun onBackPressed() {
        closeApplication()
    }

    override fun onNewIntent(intent: Intent) {
        middleLayer.permissionManager.reset()
        // The new intent replaces the old one before processIntent, so its extras win and later
        // init or navigation uses it.
        this.intent = intent
        processIntent()

        Logger.debug(LOG_TAG, "configJson: ${intent.extras?.get("configJson")}")
    }

    override fun navigateToNextScreen() {
        navigator.navigateToMainScreen(intent, showLoginOnStart)
    }

    fun doSuicideIfRequired() {
        middleLayer.repository.licenseeSettings.suicideFeature.apply {
            val targetAppPackage = googleStorePackageName
            // The handover happens only when the feature is on, the target package is non-blank,
            // differs from this app and is installed.
            if (isEnabled && targetAppPackage.isNotBlank() &&
                !context.currentAppPackageTheSame(targetAppPackage) &&
                context.isApplicationInstalled(targetAppPackage)
            ) {
                // This app removes and closes itself only if the target app actually started.
                if (view.startApp(targetAppPackage)) {
                    view.removeApp()
                    view.closeApp()
                }
            }
        }
    }

    fun closeApplication() {
        // The exit event is sent and the middle layer invalidated before the navigator closes the
        // app.
        middleLayer.analytics.trySendEvent(Events.just("exit"))
        middleLayer.invalidateOnExit()
        navigator.closeApplication()
    }

    fun processIntent() {
        val extras: Bundle? = intent.extras
        val packageName: String? = intent.`package`

        Logger.debug(LOG_TAG, "Extras: $extras, package: $packageName")

        // An explicit configJson extra takes precedence; a null string leaves the repository
        // untouched. Gson exceptions for malformed JSON are not caught here.
        if (extras != null && extras.containsKey("configJson")) {
            installerConfigJson = extras.getString("configJson")

            installerConfigJson?.let {
                middleLayer.repository.installerConfig =
                    Gson().fromJson(it, InstallerConfig::class.java)
                updateLogo()
            }
        } else if (intent.`package` != null) {
            if (AppPreferences.instance(context).getInstallerConfigJson() != null) {
                middleLayer.repository.installerConfig =
                    Gson().fromJson(
                        AppPreferences.instance(context).getInstallerConfigJson(),
                        InstallerConfig::class.java
                    )
                updateLogo()
                // The saved copy is cleared after one restore, so it is applied only once.
                AppPreferences.instance(context).saveInstallerConfigJson(null)
            }
        }
    }

    fun updateLogo() {
        // A resource flag decides whether installer branding may replace the logo; null resources
        // count as false.
        if (context.resources?.getBoolean(R.bool.updateLogoFromInstaller) == true) {
            val installerConfig = middleLayer.repository.installerConfig

            if (installerConfig != null) {
                installerConfig.data?.lobbyLogoURL?.let {
                    // A Style with only imageUrl set is enough to carry the installer logo to the
                    // view.
                    val style = Style()
                    style.imageUrl = it

                    view.updateLogo(style)
                }
            }
        }
    }

    override fun pushesAllowed() {
        // The notification flag is already set at this point, so the success flow passes that gate
        // and continues.
        handleInitializationSuccess()
    }

    override fun onLocationResolved(locationEnabled: Boolean) {
        if (locationEnabled) {
            // Location turned on triggers a full reload via retryClicked.
            retryClicked()
        } else {
            // This keeps later onResume calls on the cannot-detect-location view until a retry or
            // a new load.
            locationUnresolvedWasGot = true
            view.showCannotDetectLocation()
        }
    }

    private fun showRemovalDialog(games: List<LobbyGameInfo>) {
        view.showAutoRemovalDialog(games)
    }

    override fun removeGames(games: List<LobbyGameInfo>) {
        uiScope.launch(Dispatchers.IO + Job()) {
            middleLayer.gameLayer.removeGames(games)
        }
    }

    override fun retryClicked() {
        locationUnresolvedWasGot = false
        // Unlike loadInitialConfigs, a retry cancels any running load instead of waiting for it,
        // sets the client IP first and skips the video download.
        configJob.cancelSafely()
        view.showLoadingScreen(middleLayer.settings.isFirstLaunch)
        // splashVideoFinished is not reset, so once the video has ended the new result is handled
        // as soon as it arrives.
        configJob = uiScope.launch(Dispatchers.IO) {
            try {
                middleLayer.setClientIp()
                val mapping = middleLayer.cms.getMapping()
                middleLayer.cms.cmsJsonMapping = mapping?.first
                middleLayer.settings.initCMS(mapping?.second ?: "N/A")
                middleLayer.settings.initConfigVersion(mapping?.first?.cmsMapping?.configVersion)

                val jwtToken =
                    if (checkMaintenancePage && middleLayer.repository.isConfigInitialized) middleLayer.settings.jwtToken else null

                middleLayer.init(BuildConfig.CMS_USER, BuildConfig.CMS_PASSWORD, jwtToken, checkMaintenancePage, intent)
                middleLayer.initPaymentMethodPreferences()
                if (middleLayer.repository.licenseeSettings.isMeterViewOnLaunchEnabled) {
                    middleLayer.getMetersController().sendViewMeter()
                }
            } catch (throwable: Throwable) {
                onErrorConfig(throwable)
                return@launch
            }

            onSuccessConfig(Unit)
        }
    }

    /**
     * Meeting point of the video and the config load. If the configs already finished, their
     * stored result is handled here; otherwise the flag set here makes onSuccessConfig or
     * onErrorConfig handle the result as soon as it arrives.
     */
    override fun splashVideoFinished() {
        // The flag is set and the loaded state read together, so a config result arriving
        // afterwards is handled once, directly.
        val handleNow = synchronized(this) {
            splashVideoFinished = true
            configsLoaded
        }
        if (handleNow) {
            // A stored throwable means the load failed; null means it succeeded.
            val throwable = configLoadingThrowable
            if (throwable != null) {
                handleInitializationError(throwable)
            } else {
                handleInitializationSuccess()
            }
        }
    }
}
