package com.bralevo.unified.utils

import android.content.Context
import java.io.File

/**
 * Picasso's side of the image caches.
 */
object PicassoUtils {

    /** Empties the folder Picasso keeps downloaded images in (picasso-cache, in the cache folder). */
    fun clearCache(context: Context) {
        File(context.cacheDir, "picasso-cache").deleteRecursively()
    }
}
