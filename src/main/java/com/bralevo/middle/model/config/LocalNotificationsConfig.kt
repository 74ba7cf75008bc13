package com.bralevo.middle.model.config

import com.google.gson.annotations.SerializedName

/** Notifications shown a while after the app goes to the background. */
data class LocalNotificationsConfig(
    @SerializedName("notifications") val notifications: List<Notification> = emptyList()
) {
    data class Notification(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val title: String = "",
        @SerializedName("text") val text: String = "",
        @SerializedName("delay_minutes") val delayMinutes: Long = 0
    )
}
