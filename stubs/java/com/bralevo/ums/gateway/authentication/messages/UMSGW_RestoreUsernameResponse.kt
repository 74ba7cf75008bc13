// Stand-in for the game platform's client protocol type UMSGW_RestoreUsernameResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/** The user name is sent to the player's e-mail, not back to the client. */
class UMSGW_RestoreUsernameResponse
