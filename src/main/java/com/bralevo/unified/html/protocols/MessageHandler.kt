package com.bralevo.unified.html.protocols

import com.bralevo.unified.html.protocols.platform.ClientPlatform

interface MessageHandler {

    /** What the platform protocol's messages act on. */
    val protocolHandler: ClientPlatform
}
