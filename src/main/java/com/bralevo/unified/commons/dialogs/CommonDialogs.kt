package com.bralevo.unified.commons.dialogs

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The dialogs the middle layer asks the UI to show.
 */
interface CommonDialogs {

    fun showUserVerificationDialog(activity: FragmentActivity)

    fun showLocationProgressDialog(errors: String, supportFragmentManager: FragmentManager)

    fun showVelvetecError(message: String, activity: FragmentActivity)

    fun interruptProgressDialog()

    /** Shows a server message ([message] is its dialog JSON) under the tag [dialogId]. */
    fun showPopupMessage(activity: FragmentActivity, message: String, dialogId: String, onCloseListener: OnCloseListener)

    fun closePopupMessage(activity: FragmentActivity, dialogId: String)

    fun interface OnCloseListener {
        fun onClose()
    }
}
