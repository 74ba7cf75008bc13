package com.bralevo.middle.network

import android.content.Context
import java.io.File

/**
 * A media item loaded from [source]: a picture or a video, kept in the app's files folder under
 * [fileName].
 */
class Media(val source: String?, private val fileName: String, private val bytes: ByteArray) {

    val isPicture: Boolean
        get() = source.orEmpty().substringBefore('?').substringAfterLast('.').lowercase() in PICTURE_TYPES

    fun saveFile(context: Context): File = File(context.filesDir, fileName).apply { writeBytes(bytes) }

    private companion object {
        val PICTURE_TYPES = setOf("png", "jpg", "jpeg", "gif", "webp")
    }
}
