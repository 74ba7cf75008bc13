// Stand-in for the game platform's client protocol type UMSGW_UMSLoginErrorResponse: plain data the JSON socket carries.
package com.bralevo.ums.gateway.authentication.messages

class UMSGW_UMSLoginErrorResponse
