/*
 * A Parcelable notification carrying a dialog id and two flags, so it can travel through Android
 * bundles and intents. The secondary constructor reads the fields in the same order that
 * writeToParcel writes them, with each boolean stored as 1 or 0.
 */
package com.bralevo.unified.commons.model.windowsession

import android.os.Parcel
import android.os.Parcelable

open class WindowSessionNotification(
    var dialogId: String?,
    var isManualClose: Boolean,
    var survivesLogout: Boolean
) : Parcelable {

    /**
     * The read order must match writeToParcel exactly, or fields are assigned from the wrong
     * slots.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(dialogId)
            writeInt(if (isManualClose) 1 else 0)
            writeInt(if (survivesLogout) 1 else 0)
        }
    }

    companion object {
        var BUNDLE_KEY = "WindowSessionNotification"

        // Android looks up CREATOR as a public static field when unparcelling
        @JvmField
        val CREATOR = object : Parcelable.Creator<WindowSessionNotification> {
            override fun createFromParcel(parcel: Parcel): WindowSessionNotification? {
                return WindowSessionNotification(parcel)
            }

            override fun newArray(size: Int): Array<WindowSessionNotification?> {
                return arrayOfNulls(size)
            }
        }
    }
}
