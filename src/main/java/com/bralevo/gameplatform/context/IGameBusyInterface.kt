package com.bralevo.gameplatform.context

import com.bralevo.unified.commons.busy.GameBusyManager
import kotlinx.coroutines.flow.StateFlow

/**
 * A running game's context as the platform's components see it: whether the game is busy.
 */
interface IGameBusyInterface {
    val busyFlow: StateFlow<GameBusyManager.BusyState>
}
