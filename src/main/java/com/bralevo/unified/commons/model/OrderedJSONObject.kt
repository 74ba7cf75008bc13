package com.bralevo.unified.commons.model

/**
 * A JSON object whose entries keep the order of the config file; [orderedContent] lists its values
 * in that order.
 */
class OrderedJSONObject<T>() : LinkedHashMap<String, T>() {

    /**
     * A copy of [other]; null gives an empty object.
     */
    constructor(other: Map<String, T>?) : this() {
        other?.let { putAll(it) }
    }

    /**
     * The values of [list], keyed by their index.
     */
    constructor(list: List<T>) : this() {
        list.forEachIndexed { index, value -> put(index.toString(), value) }
    }

    val orderedContent: List<T>
        get() = values.toList()

    /** Its keys, in the config file's order. */
    val order: List<String>
        get() = keys.toList()
}
