package com.bralevo.unified.dialogs.alert.list

import android.content.Context
import java.io.Serializable

/**
 * Told which item of an alert's list was clicked; it travels in the alert's arguments.
 */
interface OnItemClickListener<T> : Serializable {
    fun onItemClick(context: Context, data: T)
}
