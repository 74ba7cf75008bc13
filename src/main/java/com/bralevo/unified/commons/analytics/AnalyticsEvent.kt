package com.bralevo.unified.commons.analytics

/**
 * An event by name, as the analytics configuration knows it, with the values of the
 * placeholders ("{gameId}" to "123") its tracker parameters are filled with, and fields the page
 * sent with it. The with* calls change this event and return it.
 */
open class AnalyticsEvent(val name: String) {

    val placeholders: MutableMap<String, String> = LinkedHashMap()

    val fields: MutableMap<String, String> = LinkedHashMap()

    /** A null value is stored as an empty string; a later value replaces an earlier one. */
    fun withPlaceholder(placeholder: String, value: String?): AnalyticsEvent {
        placeholders[placeholder] = value.orEmpty()
        return this
    }

    fun withFields(fields: Map<String, String?>): AnalyticsEvent {
        fields.forEach { (key, value) -> this.fields[key] = value.orEmpty() }
        return this
    }
}
