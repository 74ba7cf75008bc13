package com.bralevo.unified.splashscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bralevo.app.AppStateAwareActivity
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.location.strategy.LocationNotEnabledException
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.maintenance.MaintenanceActivity
import com.bralevo.unified.update.UpdateActivity
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The launcher: shows the logo while the presenter loads the configuration, an error with a
 * retry where the start can't go on, and hands over to the lobby, the maintenance page or the
 * update offer.
 */
class SplashScreenActivity : AppStateAwareActivity(), SplashScreenContract.View, SplashScreenContract.Navigator {

    @Inject
    lateinit var middleLayer: MiddleLayer

    private lateinit var presenter: SplashScreenContract.Presenter

    private lateinit var logo: ImageView
    private lateinit var video: VideoView
    private lateinit var progress: ProgressBar
    private lateinit var message: TextView
    private lateinit var action: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        logo = findViewById(R.id.splash_logo)
        video = findViewById(R.id.splash_video)
        progress = findViewById(R.id.splash_progress)
        message = findViewById(R.id.splash_message)
        action = findViewById(R.id.splash_action)
        presenter = SplashScreenPresenter(
            this,
            middleLayer,
            this,
            this,
            intent.getBooleanExtra("checkMaintenance", false),
            intent,
            lifecycleScope
        )
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = presenter.onBackPressed()
        })
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        presenter.onPause()
        super.onPause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        presenter.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PUSH_PERMISSION_REQUEST) {
            presenter.pushesAllowed()
        }
    }

    override fun showLoadingScreen(isFirstLaunch: Boolean) = runOnUiThread {
        progress.visibility = View.VISIBLE
        message.visibility = View.GONE
        action.visibility = View.GONE
    }

    /** Shows [text] instead of the progress, with a button doing [onClick] when [button] is given. */
    private fun showMessage(text: CharSequence, button: Int? = null, onClick: () -> Unit = {}) = runOnUiThread {
        progress.visibility = View.GONE
        message.visibility = View.VISIBLE
        message.text = text
        action.visibility = if (button == null) View.GONE else View.VISIBLE
        button?.let { action.setText(it) }
        action.setOnClickListener { onClick() }
    }

    private fun showRetryMessage(text: Int) = showMessage(getString(text), R.string.splash_retry) { presenter.retryClicked() }

    override fun showCannotDetectLocation() = showRetryMessage(R.string.splash_cannot_detect_location)

    override fun showPermissionsDenied(deniedPermissionGroups: List<String>) =
        showMessage(getString(R.string.splash_permissions_denied, deniedPermissionGroups.joinToString()), R.string.splash_enable) {
            presenter.onEnableServicesClicked()
        }

    override fun playSplashVideo(path: String) = runOnUiThread {
        video.visibility = View.VISIBLE
        video.setOnCompletionListener {
            video.visibility = View.GONE
            presenter.splashVideoFinished()
        }
        video.setVideoURI(Uri.parse(path))
        video.start()
    }

    override fun showBlockedCountry() = showRetryMessage(R.string.splash_blocked_country)

    override fun showUnknownCountry() = showRetryMessage(R.string.splash_unknown_country)

    override fun showLocationNotEnabled(exception: LocationNotEnabledException) =
        showMessage(getString(R.string.splash_location_not_enabled), R.string.splash_settings) { presenter.goToSettingsClicked() }

    override fun showNoInternetError() = showRetryMessage(R.string.splash_no_internet)

    override fun showRetry(message: String?) =
        showMessage(message ?: getString(R.string.splash_cannot_connect), R.string.splash_retry) { presenter.retryClicked() }

    override fun showNativeMaintenance() = showRetryMessage(R.string.splash_maintenance)

    override fun showCannotConnectToServerError() = showRetryMessage(R.string.splash_cannot_connect)

    override fun showNotificationPermissionDialog() = runOnUiThread {
        requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), PUSH_PERMISSION_REQUEST)
    }

    override fun showNearbyDevicesPermissionDialog() = runOnUiThread {
        requestPermissions(arrayOf("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"), PUSH_PERMISSION_REQUEST)
    }

    override fun showAutoRemovalDialog(games: List<LobbyGameInfo>) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.splash_remove_games, games.joinToString { it.name }))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                presenter.removeGames(games)
                presenter.navigateToNextScreen()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> presenter.navigateToNextScreen() }
            .setCancelable(false)
            .show()
    }

    override fun updateLogo(style: Style) {
        Glide.with(this).load(style.imageUrl).into(logo)
    }

    override fun startApp(packageName: String): Boolean {
        val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return false
        startActivity(launch)
        return true
    }

    override fun removeApp() {
        startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")))
    }

    override fun closeApp() = finishAffinity()

    override fun navigateToMainScreen(intent: Intent, showLoginOnStart: Boolean) = runOnUiThread {
        startActivity(Intent(intent).setClass(this, MainActivity::class.java).putExtra("showLoginOnStart", showLoginOnStart))
        finish()
    }

    override fun navigateToMaintenancePage(url: String) = runOnUiThread {
        startActivity(Intent(this, MaintenanceActivity::class.java).putExtra(Intent.EXTRA_TEXT, url))
        finish()
    }

    /** The update offer; coming back from it without skipping an optional update closes the app. */
    override fun navigateToUpdateScreen(isForce: Boolean, isGooglePlay: Boolean) = runOnUiThread {
        startActivityForResult(Intent(this, UpdateActivity::class.java).putExtra(UpdateActivity.EXTRA_IS_FORCE, isForce), UPDATE_REQUEST)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPDATE_REQUEST) {
            presenter.onBackFromUpdateScreen(resultCode == RESULT_OK)
        }
    }

    /** The lobby has no language selector screen: the main screen opens in the device's language. */
    override fun navigateToLanguageSelector() = navigateToMainScreen(intent, false)

    override fun navigateToSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    override fun navigateToApplicationInfo() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
    }

    override fun closeCurrentScreen() = runOnUiThread { finish() }

    override fun closeApplication() = finishAffinity()

    companion object {
        private const val PUSH_PERMISSION_REQUEST = 1
        private const val UPDATE_REQUEST = 2
    }
}
