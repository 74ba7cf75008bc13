package com.bralevo.middle.data.content

import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.filter.FilteredItem

/**
 * Lets through only the content whose [FilteredItem.filter] allows the player's language,
 * country, platform, regulation and login state.
 */
interface ContentFilter {

    /**
     * The item itself when it may be shown, else null.
     */
    fun <T : FilteredItem> filterItem(item: T?): T?

    fun <T : FilteredItem> filterItems(items: List<T>): List<T>

    fun filterItems(items: List<LobbyGameInfo>, filter: GamesRepository.Filter): List<LobbyGameInfo>
}
