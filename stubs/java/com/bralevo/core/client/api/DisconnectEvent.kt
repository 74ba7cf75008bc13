// Stand-in for the game platform's client library type DisconnectEvent: used by the app's JSON socket client.
package com.bralevo.core.client.api

/** Raised when an open socket to the platform is closed, by either side. */
class DisconnectEvent
