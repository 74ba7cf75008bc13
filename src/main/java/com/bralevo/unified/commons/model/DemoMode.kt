package com.bralevo.unified.commons.model

import com.google.gson.annotations.SerializedName

/**
 * Whether games may be played for fun while logged out and while logged in.
 */
data class DemoMode(
    @SerializedName("logged_out_enabled") val isLoggedOutEnabled: Boolean = true,
    @SerializedName("logged_in_enabled") val isLoggedInEnabled: Boolean = false,
    /** The balance, in cents, a logged-out player plays demo games with. */
    @SerializedName("balance") val balance: Long = 0
)
