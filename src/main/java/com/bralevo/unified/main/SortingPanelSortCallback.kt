package com.bralevo.unified.main

import android.view.View
import com.bralevo.unified.main.sorting.SortingPanel

/**
 * The sorting dialog's anchor when it is opened from the filters bar: the bar's sort button.
 */
class SortingPanelSortCallback(private val sortingPanel: SortingPanel) : Function0<View?> {
    override fun invoke(): View? = sortingPanel.sortView
}
