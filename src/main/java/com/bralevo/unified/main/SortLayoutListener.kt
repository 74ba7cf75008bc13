/*
 * Anchors the sort and filter dialogs to whichever sort control is on screen once the root view
 * has been laid out. It prefers the sorting panel. If the panel is not visible, it uses the sort
 * container inside the ExtendedSortFiltersSection row of the fragment's recycler view.
 */
package com.bralevo.unified.main

import android.view.View
import android.view.ViewTreeObserver

import com.bralevo.unified.R
import com.bralevo.unified.main.gamelist.filters.FilterDialog
import com.bralevo.unified.main.gamelist.sort.SortButtonPosition
import com.bralevo.unified.main.gamelist.sort.SortingDialog
import com.bralevo.unified.main.sorting.ExtendedSortFiltersSection
import com.bralevo.unified.main.sorting.SortingPanel

class SortLayoutListener(
    private val rootView: View,
    private val fragment: MainScreenFragment,
    private val sortingDialog: SortingDialog?,
    private val filterDialog: FilterDialog?
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregistering first makes this run once per registration, even though later layouts
        // would trigger it again.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val sortingPanel: SortingPanel? = rootView.findViewById(R.id.sorting_panel)
        val sortContainer: View? = fragment.adapter.findSection(ExtendedSortFiltersSection::class)?.let { section ->
            val position = fragment.adapter.getSectionPosition(section)
            // Returns null when that row is not currently laid out, which leaves sortContainer
            // null.
            val viewHolder = fragment.recyclerView.findViewHolderForAdapterPosition(position)
            (viewHolder as? ExtendedSortFiltersSection.ExtendedSortFiltersSectionViewHolder)?.getSortContainer()
        }
        if (sortingPanel != null && sortingPanel.visibility == View.VISIBLE) {
            // Each dialog step is skipped when that dialog is null. Applying either dialog scrolls
            // the fragment content up.
            sortingDialog?.apply {
                // The lambda reads sortingPanel.sortView each time it is called, instead of
                // capturing the view now.
                anchor = { sortingPanel.sortView }
                doOnApply = { fragment.scrollContentUp() }
                adjustDialog(SortButtonPosition.BOTTOM)
            }
            filterDialog?.apply {
                setAnchor { sortingPanel.filtersView }
                setDoOnApply { fragment.scrollContentUp() }
                adjustDialog()
            }
        } else {
            // This fallback anchors only the sorting dialog. The filter dialog is left unchanged.
            if (sortContainer != null && sortContainer.visibility == View.VISIBLE) {
                sortingDialog?.apply {
                    anchor = SortViewAnchor(sortContainer)
                    doOnApply = { fragment.scrollContentUp() }
                    adjustDialog(SortButtonPosition.TOP_CONTAINER)
                }
            }
        }
    }
}
