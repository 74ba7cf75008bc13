package com.bralevo.unified.commons.dialogs

import androidx.fragment.app.FragmentActivity

/**
 * The dialogs the middle layer asks the UI to show.
 */
interface CommonDialogs {

    fun showUserVerificationDialog(activity: FragmentActivity)
}
