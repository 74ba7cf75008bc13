package com.bralevo.unified.inappsearch

import androidx.core.os.bundleOf
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderFragment

/**
 * The search screen that shows the lobby's games while nothing is typed yet.
 */
class SearchWithGamesPreviewFragment : SearchFragment() {

    class Builder : HeaderFragment.Builder<SearchWithGamesPreviewFragment>() {
        override fun createFragment() = SearchWithGamesPreviewFragment()
    }

    override fun gamesForEmptyQuery(): List<LobbyGameInfo> = middle.gamesRepository.lobbyGames

    companion object {
        fun newInstance(): SearchWithGamesPreviewFragment = newInstance(null)

        fun newInstance(searchText: String?): SearchWithGamesPreviewFragment =
            Builder().withBack().build().apply {
                arguments = (arguments ?: bundleOf()).apply { putString(KEY_SEARCH_TEXT, searchText) }
            }
    }
}
