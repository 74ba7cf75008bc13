package com.bralevo.unified.common

/** A host that can go back to the lobby's main screen or to its casino. */
interface GoToMainNavigator {
    fun goToMainScreen()

    fun goToCasino()
}
