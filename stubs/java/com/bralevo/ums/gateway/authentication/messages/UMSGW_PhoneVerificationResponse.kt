// Stand-in for the game platform's client protocol type UMSGW_PhoneVerificationResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

/** UMS took a phone verification call (a code sent, or the code the player gave found right). */
class UMSGW_PhoneVerificationResponse
