package com.bralevo.unified.main

/**
 * Run when filters are applied from the filters bar: the main screen goes back to the top of its list.
 */
class FilterDialogDismissCallback(private val fragment: MainScreenFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.scrollContentUp()
    }
}
