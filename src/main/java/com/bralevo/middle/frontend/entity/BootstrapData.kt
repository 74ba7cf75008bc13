package com.bralevo.middle.frontend.entity

import com.google.gson.annotations.SerializedName

/**
 * The properties that tell the front-end server who asks (e.g. the casino name) and the messages
 * it is to answer, each under its class's simple name.
 */
class BootstrapData {
    @SerializedName("properties") val properties: MutableList<Property> = mutableListOf()
    @SerializedName("messages") val messages: MutableList<Message> = mutableListOf()

    fun addProperty(property: Property) {
        properties.add(property)
    }

    fun addMessage(message: Any) {
        messages.add(Message(message.javaClass.simpleName, message))
    }

    class Property(
        @SerializedName("name") val name: String = "",
        @SerializedName("value") val value: String = ""
    )

    class Message(
        @SerializedName("type") val type: String = "",
        @SerializedName("data") val data: Any? = null
    )
}
