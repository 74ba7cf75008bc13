package com.bralevo.unified.main.gamelist.sort

import com.bralevo.middle.MiddleLayer
import com.bralevo.unified.main.gamelist.GameListInteractor
import kotlinx.coroutines.CoroutineScope

/**
 * Offers the configured sorting rules, one of them chosen: the saved choice, else the first rule. The choice is kept
 * in the settings only when it is applied; a dismissed dialog leaves the saved choice as it was. The scope and the
 * name of the screen that opened the dialog are not needed yet.
 */
class SortingDialogPresenter(
    private val middleLayer: MiddleLayer,
    private val view: OrderDialogContract.View,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") initiativeScreenName: String
) : OrderDialogContract.Presenter {

    private val sortState: MutableMap<String, Boolean> = LinkedHashMap<String, Boolean>().apply {
        val saved = middleLayer.settings.mainScreenSortState
        middleLayer.repository.filtersConfig.sortingRules?.orderedContent?.mapNotNull { it.id }?.forEach {
            put(it, saved[it] == true)
        }
        if (!values.contains(true)) keys.firstOrNull()?.let { put(it, true) }
    }

    override fun onViewCreated() {
        view.showSorting(sortState)
        view.disableExit(!sortState.containsValue(true))
    }

    override fun onSortingStateChanged(id: String) {
        sortState.keys.forEach { sortState[it] = it == id }
        view.updateSorting(sortState)
        view.disableExit(false)
    }

    override fun onApply() {
        middleLayer.settings.mainScreenSortState = LinkedHashMap(sortState)
        GameListInteractor.onContentChanged(middleLayer)
    }

    override fun onDismiss(isChangingConfigurations: Boolean) {
    }
}
