package com.bralevo.middle.model.config.lobby.sortFiltersSection

/**
 * The filter category selected in the sort and filters section, kept while the lobby runs.
 */
interface SortFiltersSectionState {
    var tagFilterCategorySelected: String?
}
