package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * A message button: "cancel", "actionable" or "close"; its input goes back to the server when
 * pressed.
 */
class Button {
    @SerializedName("buttonType")
    var buttonType: String? = null

    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("buttonInput")
    var buttonInput: String? = null

    @SerializedName("action")
    var action: Action? = null

    class Action {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("gameCode")
        var gameCode: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("category")
        var category: String? = null
    }
}
