/*
 * Reacts to check state changes: Complete runs a deferred silent check, and an invalid-session
 * Error logs the user out.
 */
package com.bralevo.middle.features.velvetec

internal fun VelveTecHelper.onCheckStateChanged(state: VelveTecHelper.VelveTecCheckState) {
    when (state) {
        VelveTecHelper.VelveTecCheckState.Idle -> {
        }

        VelveTecHelper.VelveTecCheckState.Progress -> {
        }

        VelveTecHelper.VelveTecCheckState.Complete -> {
            if (pendingSilentCheck) {
                // Cleared before calling checkSilent, so one pending request yields one silent
                // check.
                pendingSilentCheck = false
                checkSilent(true)
            }
        }

        is VelveTecHelper.VelveTecCheckState.Error -> {
            if (state.error.message == "Your session is invalid.") {
                userService.tryLogout()
            }
        }
    }
}
