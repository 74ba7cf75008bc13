package com.bralevo.unified.dialogs.alert

/**
 * Closes the alert from a view inside it.
 */
interface OnAlertDismissClickListener {
    fun dismissDialog()
}
