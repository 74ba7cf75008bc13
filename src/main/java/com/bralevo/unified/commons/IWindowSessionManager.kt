package com.bralevo.unified.commons

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow

/**
 * Shows the bonus notifications of the game's window session.
 */
interface IWindowSessionManager {

    val isAnyMessageOnScreenFlow: Flow<Boolean>

    fun onResume(activity: FragmentActivity)

    fun onPause(activity: FragmentActivity)

    /** A screen that bonus notifications may show over. */
    interface BonusListener {
        fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean

        fun skipMessageWSM(): Boolean
    }
}
