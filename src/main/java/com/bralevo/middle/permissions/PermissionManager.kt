package com.bralevo.middle.permissions

/**
 * The runtime permissions the app cannot start without (AndroidUtils.requiredPermissions): whether
 * they are granted, and the request for those that are not.
 */
interface PermissionManager {

    fun hasDeniedPermissions(): Boolean

    /** True once a request has been made since the last [reset]. */
    fun werePermissionsRequested(): Boolean

    /** True while the player has not answered the last request. */
    fun isPermissionRequestActive(): Boolean

    /** The names of the permission groups still denied, for the player to enable in the settings. */
    fun getDeniedPermissionGroupNameList(): List<String>

    /** Asks the player, from the screen in front, for the denied permissions. */
    fun requestPermissions(callback: PermissionsCallback)

    /** Forgets the last request, so the permissions are asked for again. */
    fun reset()

    /**
     * The screen that asks. A screen paused by the permission dialog checks again when it resumes;
     * one that stayed resumed is told here once the answer has come.
     */
    interface PermissionsCallback {
        fun onResume()
    }
}
