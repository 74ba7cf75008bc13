package com.bralevo.unified.dialogs.alert

/**
 * Hands a link clicked in an alert's message back to the alert.
 */
class UrlClickListener(private val alert: Alert) : (String) -> Unit {
    override fun invoke(url: String) = alert.onUrlClicked(url)
}
