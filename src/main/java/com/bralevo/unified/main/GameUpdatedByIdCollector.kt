package com.bralevo.unified.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * Takes the id of a game whose data changed: the main screen's rows are bound again, so the tiles showing it take its new state.
 */
class GameUpdatedByIdCollector(private val fragment: MainScreenFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        fragment.adapter.notifyDataSetChanged()
    }
}
