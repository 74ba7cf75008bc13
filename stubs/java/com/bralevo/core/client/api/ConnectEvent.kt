// Stand-in for the game platform's client library type ConnectEvent: used by the app's JSON socket client.
package com.bralevo.core.client.api

/** Raised when the socket to the platform is open. */
class ConnectEvent
