package com.bralevo.unified.utils.extentions

import com.bralevo.middle.data.Repository

/**
 * Holds the app's one [ImagesHandler], created with the application; null before that.
 */
object ImageHandlerContainer {
    var instance: ImagesHandler? = null
        private set

    fun create(repository: Repository) {
        instance = ImagesHandler(repository)
    }
}
