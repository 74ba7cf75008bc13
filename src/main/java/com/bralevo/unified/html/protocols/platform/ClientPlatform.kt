package com.bralevo.unified.html.protocols.platform

/** The client side of the game platform protocol, on which platform messages act. */
interface ClientPlatform
