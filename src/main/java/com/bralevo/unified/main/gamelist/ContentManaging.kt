package com.bralevo.unified.main.gamelist

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.unified.commons.model.LobbyGameInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The lobby's game filters: the configured groups of filter rules, each rule with whether the player chose it. The
 * choices live in the settings.
 */
object ContentManaging {

    /** The group whose rules each head a games section of their own while the category autoscroll runs. */
    const val TOP_TITLE_GROUP = "LOBBY_FILTER_TOP_TITTLE"

    /**
     * The games of each rule of [TOP_TITLE_GROUP], under the rule's id: those in the category the rule keeps.
     */
    fun groupedGamesByFilters(games: List<LobbyGameInfo>, middleLayer: MiddleLayer): Map<String, List<LobbyGameInfo>> =
        getFilters(middleLayer)[TOP_TITLE_GROUP].orEmpty().keys.mapNotNull { it.id }
            .associateWith { id -> games.filter { id in it.categories.orEmpty() } }

    fun getFilters(middleLayer: MiddleLayer): Map<String, MutableMap<ContentRule, Boolean>> {
        val chosen = middleLayer.settings.mainScreenFiltersState
        return middleLayer.repository.filtersConfig.filteringRules.orEmpty().mapValues { (_, rules) ->
            rules.orderedContent.associateWithTo(LinkedHashMap()) { chosen[it.id] == true }
        }
    }

    /**
     * Keeps the given choices and tells the game list that its content changed.
     */
    fun apply(middleLayer: MiddleLayer, scope: CoroutineScope, filters: Map<String, Map<ContentRule, Boolean>>) {
        middleLayer.settings.mainScreenFiltersState = filters.values.flatMap { it.entries }
            .mapNotNull { (rule, isChosen) -> rule.id?.let { it to isChosen } }
            .toMap(mutableMapOf())
        scope.launch { GameListInteractor.onContentChanged(middleLayer) }
    }

    fun isAnyFilterSelected(middleLayer: MiddleLayer): Boolean =
        middleLayer.settings.mainScreenFiltersState.containsValue(true)
}
