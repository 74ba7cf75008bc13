package com.bralevo.unified.commons.dialogs

import android.os.Bundle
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

    fun showShareDialog(activity: FragmentActivity, imageName: String)

    fun builder(): Builder

    /** Asks whether to leave the game (request 6), with a "don't show again" check box. */
    fun showGameExitDialog(activity: FragmentActivity, tag: String)

    /** Tells the player a deposit arrived (a player tag asked for it). */
    fun showDepositAcknowledgmentMessage(activity: FragmentActivity)

    /** A message dialog, set up step by step and shown once. */
    interface Builder {
        fun html(isHtml: Boolean): Builder
        fun message(message: String?): Builder
        fun positiveButton(positiveButtonTitle: String?): Builder
        fun negativeButton(negativeButton: String?): Builder
        fun extras(extras: Bundle?): Builder
        fun requestId(requestId: Int): Builder
        fun tag(tag: String?): Builder
        fun show(activity: FragmentActivity)
    }

    fun interface OnCloseListener {
        fun onClose()
    }
}
