package com.bralevo.unified.commons

import androidx.fragment.app.FragmentActivity
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification
import kotlinx.coroutines.flow.Flow

/**
 * Shows the bonus notifications of the game's window session.
 */
interface IWindowSessionManager {

    val isAnyMessageOnScreenFlow: Flow<Boolean>

    fun onResume(activity: FragmentActivity)

    fun onPause(activity: FragmentActivity)

    /** The notification on screen is done with; the next one may show. */
    fun removeCurrentNotificationFromQueue()

    /** The player's answer to the bonus of [notification]. */
    fun acceptDialog(accept: Boolean, notification: WindowSessionNotification)

    /** A screen that bonus notifications may show over. */
    interface BonusListener {
        fun allowMessageProcessingWSM(canShowInGameBusyState: Boolean): Boolean

        fun skipMessageWSM(): Boolean
    }
}
