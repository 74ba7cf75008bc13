package com.bralevo.unified.externalpage

import android.os.Environment
import java.io.File

/**
 * Where a photo taken for a page's file chooser is stored: a new file in the app's own folder
 * under the shared pictures folder.
 */
class PhotoStorageWrapper {

    fun getImageFile(appId: String): File {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appId)
        folder.mkdirs()
        return File(folder, "IMG_${System.currentTimeMillis()}.jpg")
    }
}
