package com.bralevo.unified.commons.dialogs

/**
 * Hears the links clicked in an alert's message.
 */
interface AlertUrlListener {
    fun onAlertUrlClicked(requestId: Int, url: String)
}
