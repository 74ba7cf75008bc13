package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * A server message to the player (PlayerDialogNotification.data.dialogInfoJson): its text (HTML), an
 * optional image, its buttons, and the game it belongs to, if any.
 */
class DialogInfo {
    @SerializedName("dialogId")
    var dialogId: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("productType")
    var productType: String? = null

    /** The game the message is meant for; none for a lobby message. */
    @SerializedName("gameCode")
    var gameCode: String? = null

    @SerializedName("dialogData")
    var dialogData: DialogData? = null

    val hasImageAndMessage: Boolean
        get() = !dialogData?.imageUrl.isNullOrBlank() && !message.isNullOrBlank()

    class DialogData {
        @SerializedName("imageUrl")
        var imageUrl: String? = null

        @SerializedName("buttons")
        var buttons: List<Button>? = null
    }

    companion object {
        const val PRODUCT_TYPE_LIVE = "live"
    }
}
