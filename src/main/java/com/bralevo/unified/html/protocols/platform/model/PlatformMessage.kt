/*
 * Base for id-bearing messages that run against the client platform obtained from a message
 * handler.
 */
package com.bralevo.unified.html.protocols.platform.model

import com.bralevo.unified.html.protocols.ExecutableMessage
import com.bralevo.unified.html.protocols.MessageHandler
import com.bralevo.unified.html.protocols.platform.ClientPlatform

abstract class PlatformMessage(val iD: Long) : ExecutableMessage() {

    override fun execute(handler: MessageHandler) {
        // Redirects the generic handler call to the platform overload that subclasses implement.
        execute(handler.protocolHandler)
    }

    abstract fun execute(platform: ClientPlatform)

    override fun toString(): String {
        return "Message[\"id\":$iD]"
    }
}
