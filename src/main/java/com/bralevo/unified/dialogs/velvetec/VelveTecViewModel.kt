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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

/**
 * Runs the check and maps its result and status to dialog states.
 */
class VelveTecViewModel(
    private val velveTecHelper: VelveTecHelper,
    errors: String?,
) : ViewModel() {

    /**
     * Starts at ShowProgress so the first collector sees the progress state.
     */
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
     * Each call starts its own collection alongside any earlier ones.
     */
    fun check() {
        val context = Dispatchers.IO + Job()
        viewModelScope.launch(EmptyCoroutineContext) {
            withContext(context) {
                // combine waits for one value from each flow, then runs on every new value of
                // either. collect() only drives the side effects.
                velveTecHelper.check().combine(
                    velveTecHelper.checkStatus,
                    transform = { result, status ->
                        when {
                            result -> {
                                velveTecHelper.setDialogResult(true)

                                _velveTecUiStateFlow.emit(VelveTecUiState.Close(false))
                            }
                            // With settings missing the limit is 0, so any failed result fails at
                            // once. With a limit of 2, counts 0 and 1 show the status and 2 fails.
                            velveTecHelper.retryCount >= (velveTecHelper.velveTecInjector?.settings?.settings?.retryCount ?: 0) -> {
                                velveTecHelper.setDialogResult(false)

                                _velveTecUiStateFlow.emit(VelveTecUiState.Fail(""))
                            }
                            else -> {
                                // A null or empty status keeps the current view.
                                if (!status.isNullOrEmpty()) {
                                    _velveTecUiStateFlow.emit(VelveTecUiState.CheckStatusChanged(status))
                                }
                            }
                        }
                    }
                ).collect()
            }
        }
    }

    /**
     * Unlike the dialog's retry button, this does not increment the retry count.
     */
    fun retry() = check()

    fun cancel() {
        viewModelScope.launch {
            _velveTecUiStateFlow.emit(VelveTecUiState.Close(true))
        }
        // This runs before the launched emit, so the helper records the result before the dialog
        // closes.
        velveTecHelper.setDialogResult(false)
    }

    fun incrementRetryCount() = velveTecHelper.incrementRetryCount()

    fun needCloseGame() {
        velveTecHelper.needCloseGame = true
    }
}
