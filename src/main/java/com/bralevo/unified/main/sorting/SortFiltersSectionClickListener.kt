/*
 * Callbacks for the filter, search, my-games and sort buttons; onFiltersClick hands over a
 * callback that takes the chosen filter or null.
 */
package com.bralevo.unified.main.sorting

import android.view.View

interface SortFiltersSectionClickListener {
    fun onFiltersClick(selectedFilterCallback: (String?) -> Unit)
    fun onSearchClick()
    fun onMyGamesClick()
    fun onSortClick(sortView: View)
}
