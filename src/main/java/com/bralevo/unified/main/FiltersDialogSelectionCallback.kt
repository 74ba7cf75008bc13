package com.bralevo.unified.main

/**
 * Run when filters are applied from the sort filters section: the section's label takes the chosen filter's text,
 * and the main screen goes back to the top of its list.
 */
class FiltersDialogSelectionCallback(
    private val fragment: MainScreenFragment,
    private val selectedFilterCallback: (String?) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        fragment.applyFilters(selectedFilterCallback)
    }
}
