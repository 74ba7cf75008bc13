package com.bralevo.unified.commons

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow

/**
 * Shows the server's engagement messages over the resumed activity.
 */
interface IMSEngagementMessagesManager {

    /** Whether any of its messages is on screen. */
    val isAnyMessageOnScreenFlow: Flow<Boolean>

    fun onResume(activity: FragmentActivity)

    fun onPause()

    /** Shows a message that waited while messages were held back. */
    fun processPendingMessages(skipVisibleMessages: Boolean = false)
}
