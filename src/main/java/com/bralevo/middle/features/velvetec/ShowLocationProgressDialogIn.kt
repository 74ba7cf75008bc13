/*
 * Shows the progress dialog through the activity's fragment manager; returns null and shows
 * nothing if the activity or manager is null.
 */
package com.bralevo.middle.features.velvetec

import androidx.fragment.app.FragmentActivity

internal suspend fun VelveTecHelper.showLocationProgressDialogIn(activity: FragmentActivity?, message: String): Unit? =
    activity?.supportFragmentManager?.let {
        lobby.commonDialogs.showLocationProgressDialog(
            message,
            it
        )
    }
