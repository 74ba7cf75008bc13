package com.bralevo.game.download

import android.content.Context
import android.os.StatFs

class StorageHelper {

    /**
     * Bytes free where game packages are stored (the app's external files folder, else its files
     * folder).
     */
    fun getFreeExternalSpace(context: Context): Long =
        StatFs((context.getExternalFilesDir(null) ?: context.filesDir).path).availableBytes
}
