package com.bralevo.unified.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Takes the category checked in the filters bar: the main screen scrolls to that category's games section.
 */
class CategoryCheckedStateCollector(
    private val fragment: MainScreenFragment,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotBlank()) fragment.scrollToGamesSection(value)
    }
}
