package com.bralevo.middle.language

import com.bralevo.middle.data.Repository

/**
 * The app's language, chosen from the loaded configuration.
 */
interface LanguageManager {

    /** Hands over the repository once it holds the configuration. */
    fun setRepository(repository: Repository)
}
