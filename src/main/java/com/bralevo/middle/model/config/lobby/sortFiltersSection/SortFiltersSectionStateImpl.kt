package com.bralevo.middle.model.config.lobby.sortFiltersSection

class SortFiltersSectionStateImpl : SortFiltersSectionState {
    override var tagFilterCategorySelected: String? = null
}
