package com.bralevo.middle.update

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.stubs.store.AppStore
import com.bralevo.utils.AppUtils

/**
 * Compares the app's version code with the config's in_app_updates bounds. A store build asks the
 * store whether it offers the newer version and says so with the GooglePlay exceptions.
 */
class UpdateManagerImpl(
    private val context: Context,
    private val repository: Repository
) : UpdateManager {

    /** The middle layer builds it with itself, for the configuration it holds, and the lobby. */
    constructor(context: Context, middleLayer: IMiddleLayer, lobby: Lobby) : this(context, middleLayer.repository)

    private var versionCode = 0L

    override fun init() {
        versionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }

    override fun initializeInstaller(onReady: () -> Unit) = onReady()

    override suspend fun checkImagesCache() {
        // Images are cached by Glide; nothing is kept apart.
    }

    override suspend fun checkUpdates() {
        if (!repository.isConfigInitialized) return
        val updates = repository.licenseeSettings.inAppUpdates
        val isForce = versionCode < updates.minVersionCode
        val isOptional = versionCode < updates.latestVersionCode
        if (AppUtils.isGooglePlayBuild(context)) {
            val storeVersion = AppStore.availableVersionCode ?: return
            when {
                isForce && storeVersion >= updates.minVersionCode ->
                    throw UpdateManager.GooglePlayForceUpdateAvailableException()
                storeVersion > versionCode -> throw UpdateManager.GooglePlayOptionalUpdateAvailableException()
            }
            return
        }
        when {
            isForce -> throw UpdateManager.ForceUpdateAvailableException()
            isOptional -> throw UpdateManager.OptionalUpdateAvailableException()
        }
    }

    override suspend fun checkAppVersion() = checkUpdates()
}
