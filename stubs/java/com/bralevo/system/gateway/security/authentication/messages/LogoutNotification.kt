// Stand-in for the game platform's client protocol type LogoutNotification: plain data the JSON socket carries.
package com.bralevo.system.gateway.security.authentication.messages

/** Sent by the server when it ends the casino session. */
class LogoutNotification
