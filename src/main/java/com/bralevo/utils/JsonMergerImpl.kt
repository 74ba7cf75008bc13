package com.bralevo.utils

import com.google.gson.JsonObject

/**
 * Objects present on both sides are merged key by key, at any depth; any other overlay value
 * (text, number, array, null) replaces the base one. Keys only the base has stay.
 */
class JsonMergerImpl : JsonMerger {

    override fun merge(base: JsonObject, overlay: JsonObject): JsonObject {
        val result = base.deepCopy()
        for ((key, value) in overlay.entrySet()) {
            val baseValue = result.get(key)
            result.add(
                key,
                if (baseValue is JsonObject && value is JsonObject) merge(baseValue, value) else value.deepCopy()
            )
        }
        return result
    }
}
