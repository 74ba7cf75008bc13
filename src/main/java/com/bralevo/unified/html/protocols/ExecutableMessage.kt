package com.bralevo.unified.html.protocols

/** A message from a game page that acts on the handler it is given. */
abstract class ExecutableMessage {

    abstract fun execute(handler: MessageHandler)
}
