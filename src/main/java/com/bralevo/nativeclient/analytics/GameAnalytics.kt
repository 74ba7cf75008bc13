package com.bralevo.nativeclient.analytics

import com.bralevo.unified.commons.analytics.SimpleAnalytics
import com.bralevo.unified.multiple.MultipleGamesPlatform

/**
 * The analytics of the games: their events go to the lobby's analytics.
 */
class GameAnalytics private constructor() {

    val tracker: SimpleAnalytics
        get() = MultipleGamesPlatform.lobby.analytics

    companion object {
        val instance = GameAnalytics()
    }
}
