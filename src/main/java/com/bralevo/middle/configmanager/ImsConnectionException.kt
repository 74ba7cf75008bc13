package com.bralevo.middle.configmanager

/**
 * The connection to the game platform (IMS) failed during the start.
 */
class ImsConnectionException(cause: Throwable) : Exception(cause)
