/*
 * A parcelable message with an id, text, a type and a withGames flag, written to and read from a
 * Parcel field by field in the same order.
 */
package com.bralevo.unified.commons.model.message

import android.os.Parcel
import android.os.Parcelable

class WaitingMessage : Parcelable, Message {
    var id: String = ""
    var message: String = ""
    var type: String = ""
    /**
     * This stays false when the three-argument constructor is used.
     */
    var withGames: Boolean = false

    constructor(id: String, message: String, type: String) {
        this.id = id
        this.message = message
        this.type = type
    }

    constructor(id: String, message: String, type: String, withGames: Boolean) {
        this.id = id
        this.message = message
        this.type = type
        this.withGames = withGames
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(message)
        dest.writeString(type)
        // The flag is stored as an int: 1 for true, 0 for false.
        dest.writeInt(if (withGames) 1 else 0)
    }

    constructor(`in`: Parcel) {
        // A null string read back becomes an empty string, so these fields are never null, and any
        // int other than 1 gives withGames false.
        id = `in`.readString() ?: ""
        message = `in`.readString() ?: ""
        type = `in`.readString() ?: ""
        withGames = `in`.readInt() == 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaitingMessage> = object : Parcelable.Creator<WaitingMessage> {
            override fun createFromParcel(`in`: Parcel): WaitingMessage? {
                return WaitingMessage(`in`)
            }

            override fun newArray(size: Int): Array<WaitingMessage?> {
                return arrayOfNulls(size)
            }
        }
    }


}
