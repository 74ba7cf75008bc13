package com.bralevo.unified.dialogs.velvetec

/**
 * What VelveTecDialog shows.
 */
sealed class VelveTecUiState {
    object ShowProgress : VelveTecUiState()

    /** Names the content style of the status panel. */
    data class CheckStatusChanged(val status: String) : VelveTecUiState()

    data class Fail(val message: String) : VelveTecUiState()

    data class Close(val failed: Boolean) : VelveTecUiState()
}
