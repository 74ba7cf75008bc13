package com.bralevo.middle.userservice

import com.bralevo.unified.commons.model.GameInfo

/** After login, [gameInfo] is launched, reported with [analyticsParams]. */
class LaunchGame(val gameInfo: GameInfo, val analyticsParams: Map<String, String>?) : AfterLoginAction
