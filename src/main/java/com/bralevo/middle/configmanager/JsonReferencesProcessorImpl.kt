package com.bralevo.middle.configmanager

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Replaces each JSON reference, an object {"$ref": "#/a/b"}, by a copy of the value found at that
 * path from the root (itself with its references replaced). A path that leads nowhere gives null.
 */
class JsonReferencesProcessorImpl {

    fun process(root: JsonObject): JsonObject = resolve(root, root) as JsonObject

    private fun resolve(element: JsonElement, root: JsonObject): JsonElement = when (element) {
        is JsonObject -> element.referencedPath()?.let { path -> resolve(find(path, root), root) }
            ?: JsonObject().also { result ->
                element.entrySet().forEach { (key, value) -> result.add(key, resolve(value, root)) }
            }
        is JsonArray -> JsonArray().also { result -> element.forEach { result.add(resolve(it, root)) } }
        else -> element
    }

    private fun JsonObject.referencedPath(): String? =
        get(REF)?.takeIf { size() == 1 && it.isJsonPrimitive }?.asString?.removePrefix("#")

    private fun find(path: String, root: JsonObject): JsonElement =
        path.split('/').filter { it.isNotEmpty() }.fold<String, JsonElement?>(root) { element, key ->
            when (element) {
                is JsonObject -> element.get(key)
                is JsonArray -> key.toIntOrNull()?.let { element.getOrNull(it) }
                else -> null
            }
        } ?: JsonNull.INSTANCE

    private fun JsonArray.getOrNull(index: Int) = if (index in 0 until size()) get(index) else null

    private companion object {
        const val REF = "\$ref"
    }
}
