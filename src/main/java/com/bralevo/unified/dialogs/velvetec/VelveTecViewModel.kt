/*
 * Runs the helper's check off the main thread and turns its outcome into UI states for the dialog.
 * The state starts at ShowProgress, and init either checks at once or publishes Fail with the
 * given errors. Each outcome is also reported to the helper through setDialogResult, which gets
 * true only for a successful check.
 */
package com.bralevo.unified.dialogs.velvetec

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bralevo.middle.features.velvetec.VelveTecHelper

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VelveTecViewModel(
    private val velveTecHelper: VelveTecHelper,
    errors: String?,
) : ViewModel() {

    private val _velveTecUiStateFlow: MutableStateFlow<VelveTecUiState> =
        MutableStateFlow(VelveTecUiState.ShowProgress)

    val velveTecUiStateFlow: StateFlow<VelveTecUiState> = _velveTecUiStateFlow.asStateFlow()

    init {
        if (errors.isNullOrEmpty()) {
            check()
        } else {
            this.viewModelScope.launch {
                _velveTecUiStateFlow.emit(VelveTecUiState.Fail(errors))
            }
        }
    }

    /**
     * Each call starts its own check alongside any earlier ones.
     */
    fun check() {
        // Because this context carries its own Job, the block below is parented to that Job rather
        // than to viewModelScope, so clearing the ViewModel does not cancel a running check.
        val context = Dispatchers.IO + Job()
        viewModelScope.launch(EmptyCoroutineContext) {
            withContext(context) {
                // check() suspends until the check ends and throws when it fails. No retry limit is
                // configured, so any failed result fails at once.
                val result = runCatching { velveTecHelper.check() }.isSuccess
                // runCatching turns any exception from the check into false.
                if (result) {
                    velveTecHelper.setDialogResult(true)

                    _velveTecUiStateFlow.emit(VelveTecUiState.Close(false))
                } else {
                    velveTecHelper.setDialogResult(false)

                    _velveTecUiStateFlow.emit(VelveTecUiState.Fail(""))
                }
            }
        }
    }

    /**
     * Unlike the dialog's retry button, this does not raise the retry count.
     */
    fun retry() = check()

    fun cancel() {
        viewModelScope.launch {
            _velveTecUiStateFlow.emit(VelveTecUiState.Close(true))
        }
        // The helper learns of the cancel here, while the dialog closes through the Close(true)
        // state.
        velveTecHelper.setDialogResult(false)
    }

    fun incrementRetryCount() = velveTecHelper.incrementRetryCount()

    fun needCloseGame() {
        velveTecHelper.needCloseGame = true
    }
}
