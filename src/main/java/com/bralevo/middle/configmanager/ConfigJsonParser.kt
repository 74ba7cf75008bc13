package com.bralevo.middle.configmanager

import com.google.gson.Gson

/**
 * Reads and writes the configuration's JSON.
 */
class ConfigJsonParser {

    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any): String = gson.toJson(value)
}
