package com.bralevo.unified.main.gamelist

import com.bralevo.middle.MiddleLayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The state the lobby's game list is shown in: the ids of the filter and sorting rules, each with whether it is
 * chosen. It changes whenever filters or an order are applied.
 */
object GameListInteractor {

    private val contentState = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    val gamesContentStateFlow: Flow<Map<String, Boolean>> get() = contentState

    fun onContentChanged(middleLayer: MiddleLayer) {
        contentState.value = middleLayer.settings.mainScreenFiltersState + middleLayer.settings.mainScreenSortState
    }
}
