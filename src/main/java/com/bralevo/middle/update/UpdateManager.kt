package com.bralevo.middle.update

/** Whether this app version may run, as the licensee's config (and the store) has it. */
interface UpdateManager {

    fun init()

    /** Calls onReady once an installer (if any) is ready. */
    fun initializeInstaller(onReady: () -> Unit)

    suspend fun checkImagesCache()

    /** Throws one of the update exceptions when an update is due. */
    suspend fun checkUpdates()

    /** As checkUpdates, at login. */
    suspend fun checkAppVersion()

    open class ForceUpdateAvailableException : Exception("A newer app version is required")

    class OptionalUpdateAvailableException : Exception("A newer app version is available")

    class GooglePlayForceUpdateAvailableException : ForceUpdateAvailableException()

    class GooglePlayOptionalUpdateAvailableException : Exception("A newer app version is in the store")
}
