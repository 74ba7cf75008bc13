package com.bralevo.unified.main

import android.view.View
import com.bralevo.unified.main.sorting.SortingPanel

/**
 * The filters dialog's anchor when it is opened from the filters bar: the bar's filters button.
 */
class FilterDialogSelectionCallback(private val sortingPanel: SortingPanel) : Function0<View?> {
    override fun invoke(): View? = sortingPanel.filtersView
}
