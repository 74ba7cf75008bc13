package com.bralevo.unified.commons.menu

import com.google.gson.annotations.SerializedName

/**
 * A configured action: its type names an [ActionType] value, and the url is where OpenUrl leads.
 */
open class Action(
    @SerializedName("string:type")
    var type: String? = null,
    @SerializedName("string:url")
    var url: String? = null,
) {
    /** Null when the type names no [ActionType] value. */
    val actionType: ActionType?
        get() = ActionType.values().firstOrNull { it.name == type }

    val actionTypeNonNull: ActionType
        get() = actionType ?: ActionType.None
}
