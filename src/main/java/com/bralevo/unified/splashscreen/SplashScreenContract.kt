package com.bralevo.unified.splashscreen

import android.content.Intent
import com.bralevo.middle.location.strategy.LocationNotEnabledException
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.permissions.PermissionManager
import com.bralevo.unified.commons.model.LobbyGameInfo

interface SplashScreenContract {

    interface View {
        fun showLoadingScreen(isFirstLaunch: Boolean)
        fun showCannotDetectLocation()
        fun showPermissionsDenied(deniedPermissionGroups: List<String>)
        fun playSplashVideo(path: String)
        fun showBlockedCountry()
        fun showUnknownCountry()
        fun showLocationNotEnabled(exception: LocationNotEnabledException)
        fun showNoInternetError()
        fun showRetry(message: String?)
        fun showNativeMaintenance()
        fun showCannotConnectToServerError()
        fun showNotificationPermissionDialog()
        fun showNearbyDevicesPermissionDialog()
        fun showAutoRemovalDialog(games: List<LobbyGameInfo>)
        fun updateLogo(style: Style)

        /** Starts the app of [packageName]; false when it could not be started. */
        fun startApp(packageName: String): Boolean
        fun removeApp()
        fun closeApp()
    }

    interface Navigator {
        fun navigateToMainScreen(intent: Intent, showLoginOnStart: Boolean)
        fun navigateToMaintenancePage(url: String)
        fun navigateToUpdateScreen(isForce: Boolean, isGooglePlay: Boolean)
        fun navigateToLanguageSelector()
        fun navigateToSettings()
        fun navigateToApplicationInfo()
        fun closeCurrentScreen()
        fun closeApplication()
    }

    interface Presenter : PermissionManager.PermissionsCallback {
        fun onPause()
        fun updateLoadingView()
        fun goToSettingsClicked()
        fun onEnableServicesClicked()
        fun onBackFromUpdateScreen(isContinue: Boolean)
        fun onBackPressed()
        fun onNewIntent(intent: Intent)
        fun navigateToNextScreen()
        fun pushesAllowed()
        fun onLocationResolved(locationEnabled: Boolean)
        fun removeGames(games: List<LobbyGameInfo>)
        fun retryClicked()
        fun splashVideoFinished()
    }
}
