package com.bralevo.unified.commons.dialogs

import android.os.Bundle

/**
 * Hears the buttons of the alerts that a screen shows under its request ids.
 */
interface AlertButtonListener {
    fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?)
}
