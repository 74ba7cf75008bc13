package com.bralevo.unified.commons.busy

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether each running game is busy: its UI is in use or a round is being played (messages and
 * dialogs wait for it), or it is in autoplay.
 */
class BusyManager {

    data class BusyEvent(val isUiBusy: Boolean = false, val isRoundActive: Boolean = false, val isAutoplay: Boolean = false) {
        val isBusy: Boolean
            get() = isUiBusy || isRoundActive
    }

    class GameBusy {
        private val state = MutableStateFlow(BusyEvent())
        val busyFlow: StateFlow<BusyEvent> = state

        fun notifyUiState(isBusy: Boolean) = state.update { it.copy(isUiBusy = isBusy) }

        fun notifyRoundState(isActive: Boolean) = state.update { it.copy(isRoundActive = isActive) }

        fun notifyAutoplayState(isAutoplay: Boolean) = state.update { it.copy(isAutoplay = isAutoplay) }

        private fun MutableStateFlow<BusyEvent>.update(change: (BusyEvent) -> BusyEvent) {
            value = change(value)
        }
    }

    private val games = HashMap<String, GameBusy>()

    @Synchronized
    fun forGame(gameId: String): GameBusy = games.getOrPut(gameId) { GameBusy() }
}
