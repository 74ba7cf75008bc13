package com.bralevo.unified.main

import com.bralevo.unified.main.openedcategory.fixedcolumns.CategoryTitleSection
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.sorting.ExtendedSortFiltersSection
import com.bralevo.unified.recycler.Section
import com.bralevo.unified.recycler.SectionableRecyclerAdapter

/** The first games section of the list; with [filterId], the one holding that filter rule's games. */
fun SectionableRecyclerAdapter.findGameSection(filterId: String? = null): GamesSection? =
    allSections.filterIsInstance<GamesSection>().firstOrNull { filterId == null || it.filterId == filterId }

fun SectionableRecyclerAdapter.isGameSectionFirstInTheList(section: GamesSection): Boolean = findGameSection() === section

/**
 * Puts [section] [offset] places after the sort filters section, or at the end of the list when there is none.
 */
fun SectionableRecyclerAdapter.addSectionAfterSortFilterSection(section: Section<*>, offset: Int = 0) {
    val sortFilters = findSection(ExtendedSortFiltersSection::class)
    if (sortFilters == null) addSection(section) else addSection(indexOfSection(sortFilters) + 1 + offset, section)
}

fun SectionableRecyclerAdapter.removeAllGameSectionsAndTitleSections() {
    removeSections { it is GamesSection || it is CategoryTitleSection }
}
