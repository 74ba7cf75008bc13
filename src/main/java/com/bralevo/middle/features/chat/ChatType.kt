package com.bralevo.middle.features.chat

import com.google.gson.annotations.SerializedName

/**
 * Which chat the licensee offers: the app's own chat screen, a live agent page opened in the
 * browser, or an external page in the app.
 */
enum class ChatType {
    @SerializedName("bralevo")
    BRALEVO,

    @SerializedName("live_agent")
    LIVE_AGENT,

    @SerializedName("external")
    EXTERNAL
}
