package com.bralevo.unified.network

/**
 * Dispatched when the socket to the platform (OGW) can't be opened or written to. cause is the
 * I/O error, socketAddressStr the "host:port" that was tried.
 */
class OgwConnectionFailure(val cause: Throwable, val socketAddressStr: String)
