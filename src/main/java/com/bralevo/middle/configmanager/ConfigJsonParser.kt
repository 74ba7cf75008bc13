package com.bralevo.middle.configmanager

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Reads and writes the configuration models as JSON, by their Gson names.
 */
class ConfigJsonParser {

    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun <T> fromJson(json: JsonElement, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)
}
