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
}
