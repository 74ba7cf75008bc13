package com.bralevo.unified.commons.model

import com.bralevo.middle.features.chat.ChatType
import com.google.gson.annotations.SerializedName

/**
 * No [type] means the licensee offers no chat.
 */
data class ChatConfig(
    @SerializedName("type") val type: ChatType? = null
)
