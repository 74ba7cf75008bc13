package com.bralevo.unified.commons.busy

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * One game's busy state, as the game reports it: a game is busy while its UI is busy or a round
 * is being played; autoplay is told apart.
 */
class GameBusyManager {

    data class BusyState(
        val isUiBusy: Boolean = false,
        val isRoundActive: Boolean = false,
        val isAutoplay: Boolean = false,
    ) {
        val isBusy: Boolean
            get() = isUiBusy || isRoundActive
    }

    private val state = MutableStateFlow(BusyState())

    val busyFlow: StateFlow<BusyState> = state

    fun notifyUiState(isBusy: Boolean) = state.update { it.copy(isUiBusy = isBusy) }

    fun notifyRoundState(isActive: Boolean) = state.update { it.copy(isRoundActive = isActive) }

    fun notifyAutoplayState(isAutoplay: Boolean) = state.update { it.copy(isAutoplay = isAutoplay) }
}
