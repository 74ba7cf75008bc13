// Stand-in for the game platform's client protocol type GameMode: plain data the JSON socket carries.
package com.bralevo.system.common.types.api.game

enum class GameMode {
    REAL_MONEY
}
