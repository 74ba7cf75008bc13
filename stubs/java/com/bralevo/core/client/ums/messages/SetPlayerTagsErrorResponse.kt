// Stand-in for the game platform's client protocol type SetPlayerTagsErrorResponse: plain data the JSON socket carries.
package com.bralevo.core.client.ums.messages

class SetPlayerTagsErrorResponse
