/*
 * Declares the reconnection contract. onResume takes a FragmentManager and a ReconnectionListener
 * and is paired with onPause. Connection state streams as Booleans, and reconnection dialog
 * buttons report back as DialogAction values.
 */
package com.bralevo.unified.commons

import androidx.fragment.app.FragmentManager

import kotlinx.coroutines.flow.Flow

interface ReconnectionManager {

    fun onResume(fragmentManager: FragmentManager, reconnectionListener: ReconnectionListener)

    fun onPause()

    fun forceReconnect()

    fun onReconnectionDialogButtonClicked(action: DialogAction)

    fun observeConnection(): Flow<Boolean>

    /**
     * isCancelable defaults to true, so a bare call shows a loader that can be cancelled;
     * hideLoaderDialog is its counterpart.
     */
    fun showLoaderDialog(isCancelable: Boolean = true)
    fun hideLoaderDialog()

    enum class DialogAction {
        /** OK button clicked */
        Ok,

        /** Retry button clicked */
        Retry,

        Retrying,

        /** Close button clicked */
        Close,

        /** Relogin button clicked */
        CloseReLogin
    }

    interface ReconnectionListener {

        fun onReconnected()

        fun onFailedToReconnect()

        fun onReconnectionDialogClose()
    }
}
