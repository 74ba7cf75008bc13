// Stand-in for the game platform's client protocol type ServerPingMessage: plain data the JSON socket carries.
package com.bralevo.gateway.api.messages

/** Sent by the server on its schedule; the client answers with IKeepAliveService.pong. */
class ServerPingMessage
