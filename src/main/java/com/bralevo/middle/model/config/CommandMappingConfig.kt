package com.bralevo.middle.model.config

/**
 * How web pages' URLs map to the app's commands (htcmd), one mapping per page kind (e.g.
 * "deepLinking"); [get] without a kind gives the default one.
 */
class CommandMappingConfig : HashMap<String, Map<String, String>>() {

    fun get(): Map<String, String>? = get(DEFAULT)

    companion object {
        const val DEFAULT = "default"
    }
}
