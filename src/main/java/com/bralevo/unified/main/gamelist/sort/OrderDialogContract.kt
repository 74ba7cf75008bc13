package com.bralevo.unified.main.gamelist.sort

/**
 * The sorting dialog: the orders offered, each with whether it is chosen.
 */
interface OrderDialogContract {
    interface View {
        fun showSorting(sortState: Map<String, Boolean>)
        fun updateSorting(sortState: Map<String, Boolean>)
        fun disableExit(disable: Boolean)
    }

    interface Presenter {
        fun onViewCreated()
        fun onSortingStateChanged(id: String)
        fun onApply()
        fun onDismiss(isChangingConfigurations: Boolean)
    }
}
