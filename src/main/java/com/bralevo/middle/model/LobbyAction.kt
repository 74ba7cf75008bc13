package com.bralevo.middle.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.menu.MenuStyle
import com.bralevo.unified.commons.menu.Action

/**
 * The action of a lobby style: an [Action] that may open a submenu, and that passes to a screen's
 * arguments (the submenu style stays behind).
 */
class LobbyAction(type: String? = null, url: String? = null) : Action(type, url), Parcelable {
    @SerializedName("boolean:use_post_message_wrapper")
    var isUsePostMessageWrapper: Boolean = false

    @SerializedName("menu:submenu")
    var submenuStyle: MenuStyle? = null

    /** The same action under another type. */
    fun copy(type: String?): LobbyAction = LobbyAction(type, url).also {
        it.isUsePostMessageWrapper = isUsePostMessageWrapper
        it.submenuStyle = submenuStyle
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(url)
        dest.writeInt(if (isUsePostMessageWrapper) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LobbyAction> {
        override fun createFromParcel(source: Parcel) = LobbyAction(source.readString(), source.readString()).apply {
            isUsePostMessageWrapper = source.readInt() == 1
        }

        override fun newArray(size: Int): Array<LobbyAction?> = arrayOfNulls(size)
    }
}
