package com.bralevo.unified.main

/**
 * Run when an order is applied in the sorting dialog: the main screen goes back to the top of its list.
 */
class SortingDialogDismissCallback(private val fragment: MainScreenFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.scrollContentUp()
    }
}
