// Stand-in for the game platform's client protocol type PlayerTagData: plain data the JSON socket carries.
package com.bralevo.core.client.ums.info

class PlayerTagData(
    var name: String? = null,
    var type: String? = null,
    var value: String? = null
)
