package com.bralevo.gameplatform

enum class GameLaunchMode {
    REAL_MODE,
    FUN_MODE,
    FUN_IN_REAL_MODE,
}
