package com.bralevo.unified.dialogs.alert

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The app's alert dialog: an [Alert] built from the arguments that [Alert.Builder] sets.
 */
class AlertDialogFragmentSupport : AbstractAlertDialogFragment() {

    val alert = Alert(this)

    /** The alert stays open when the player logs out. */
    val isAlertSurvivesLogout: Boolean get() = alert.isAlertSurvivesLogout()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = alert.onCreateDialog(savedInstanceState)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        alert.onCreateView(inflater, container, savedInstanceState)

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        alert.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        alert.onResume()
    }

    override fun onPause() {
        alert.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        alert.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        alert.onConfigurationChanged(view, newConfig)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        alert.onDismiss(dialog)
    }
}
