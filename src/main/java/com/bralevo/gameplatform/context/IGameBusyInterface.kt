package com.bralevo.gameplatform.context

import com.bralevo.unified.commons.busy.GameBusyManager
import kotlinx.coroutines.flow.StateFlow

/**
 * A running game's context as the platform's components see it: the game shown and whether it is busy.
 */
interface IGameBusyInterface {
    /** The code of the game shown. */
    val currentGameCode: String

    val gameBusyManager: GameBusyManager

    val busyFlow: StateFlow<GameBusyManager.BusyState>
}
