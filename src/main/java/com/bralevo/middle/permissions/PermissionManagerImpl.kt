package com.bralevo.middle.permissions

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.bralevo.unified.commons.AndroidUtils
import java.lang.ref.WeakReference

/**
 * Asks for the permissions from the activity in front, which it follows through the application's
 * activity callbacks.
 */
class PermissionManagerImpl(private val context: Application) : PermissionManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var resumedActivity: WeakReference<ComponentActivity>? = null
    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var launcherActivity: WeakReference<Activity>? = null

    @Volatile
    private var isRequested = false

    @Volatile
    private var isRequestActive = false

    init {
        context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is ComponentActivity) resumedActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (resumedActivity?.get() === activity) resumedActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) {
                if (launcherActivity?.get() === activity) {
                    launcher?.unregister()
                    launcher = null
                    launcherActivity = null
                    isRequestActive = false
                }
            }
        })
    }

    override fun hasDeniedPermissions(): Boolean = deniedPermissions().isNotEmpty()

    override fun werePermissionsRequested(): Boolean = isRequested

    override fun isPermissionRequestActive(): Boolean = isRequestActive

    override fun getDeniedPermissionGroupNameList(): List<String> {
        val packageManager = context.packageManager
        return deniedPermissions().map { permission ->
            runCatching {
                val info = packageManager.getPermissionInfo(permission, 0)
                val group = info.group?.takeIf { it != UNDEFINED_GROUP }
                (group?.let { packageManager.getPermissionGroupInfo(it, 0).loadLabel(packageManager) }
                    ?: info.loadLabel(packageManager)).toString()
            }.getOrDefault(permission.substringAfterLast('.'))
        }.distinct()
    }

    override fun requestPermissions(callback: PermissionManager.PermissionsCallback) {
        mainHandler.post {
            val activity = resumedActivity?.get() ?: return@post
            val denied = deniedPermissions()
            if (isRequestActive || denied.isEmpty()) return@post
            isRequested = true
            isRequestActive = true
            launcherActivity = WeakReference(activity)
            launcher = activity.activityResultRegistry.register(
                REQUEST_KEY,
                ActivityResultContracts.RequestMultiplePermissions()
            ) {
                launcher?.unregister()
                launcher = null
                isRequestActive = false
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) callback.onResume()
            }.apply { launch(denied.toTypedArray()) }
        }
    }

    override fun reset() {
        isRequested = false
        isRequestActive = false
    }

    private fun deniedPermissions(): List<String> = AndroidUtils.requiredPermissions.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        const val REQUEST_KEY = "required_permissions"
        const val UNDEFINED_GROUP = "android.permission-group.UNDEFINED"
    }
}
