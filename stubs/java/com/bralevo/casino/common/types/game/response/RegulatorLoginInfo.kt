// Stand-in for the game platform's client protocol type RegulatorLoginInfo: plain data the JSON socket carries.
package com.bralevo.casino.common.types.game.response

class RegulatorLoginInfo(
    val aamsCode: String = "",
    val ropCode: String = "",
    val ropDate: String = ""
)
