// Stand-in for the game platform's client protocol type UMSGW_LogoutResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

class UMSGW_LogoutResponse
