package com.bralevo.utils

import com.google.gson.JsonObject

interface JsonMerger {

    /** base with overlay laid over it; neither is changed. */
    fun merge(base: JsonObject, overlay: JsonObject): JsonObject
}
