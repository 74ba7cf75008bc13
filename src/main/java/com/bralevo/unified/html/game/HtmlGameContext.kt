package com.bralevo.unified.html.game

import androidx.fragment.app.FragmentActivity
import com.bralevo.gameplatform.context.IGameBusyInterface
import com.bralevo.unified.commons.busy.GameBusyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A running HTML game: the activity it runs in, its code, whether it is busy and whether it has
 * loaded.
 */
class HtmlGameContext(
    val activity: FragmentActivity,
    override val gameBusyManager: GameBusyManager,
) : IGameBusyInterface {

    var gameCode: String = ""

    val gameLoaded = MutableStateFlow(false)

    override val currentGameCode: String
        get() = gameCode

    override val busyFlow: StateFlow<GameBusyManager.BusyState> = gameBusyManager.busyFlow
}
