package com.bralevo.unified.commons

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow

/**
 * Holds the server's messages for the player until a screen may show them.
 */
interface WaitingMessagesManager {

    val isAnyMessageOnScreenFlow: Flow<Boolean>

    fun onResume(activity: FragmentActivity)

    fun onPause()

    fun setDisabled(disabled: Boolean)

    fun onRealModeLaunch()

    fun onAlertDialogClosed()

    suspend fun onBeforeLogout(force: Boolean)

    interface OnBeforeLogoutCallback {
        suspend fun onBeforeLogout(force: Boolean)
    }
}
