package com.bralevo.unified.inappsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.search.SearchImpl
import com.bralevo.unified.R
import com.bralevo.unified.common.GameItemCallbackWithPresenter
import com.bralevo.unified.common.PresenterWithGameItem
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.header.HeaderPresenter
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.navigation.GlobalNavigator
import com.bralevo.unified.recycler.InvisibleItemLayouter
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.bralevo.unified.recycler.SectionableSpanSizeLookup
import kotlinx.coroutines.launch

/**
 * Searches the lobby's games by name as the player types: the games found under a title, or a message when none
 * is. A tile opens the game's details.
 */
open class SearchFragment : HeaderFragment<HeaderContract.Presenter, HeaderContract.Navigator>(), PresenterWithGameItem {

    class Builder : HeaderFragment.Builder<SearchFragment>() {
        override fun createFragment() = SearchFragment()
    }

    override val screenName = "search"

    override val configType = "screen_search:search"

    override val action = ActionType.None

    private lateinit var search: SearchImpl
    private lateinit var resultsHeader: HeaderSection
    private lateinit var errorSection: ErrorSection
    private lateinit var gamesSection: GamesSection

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search = SearchImpl(middle.gamesRepository)
        val style = middle.lobbyRepository.commonStyles.getConfigStyle(configType)
        val columns = resources.getInteger(R.integer.main_screen_games_columns)
        val adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        resultsHeader = HeaderSection(requireContext(), I18N.get(RESULTS_TITLE), style?.getContentStyle(TITLE_STYLE))
        errorSection = ErrorSection(requireContext(), null, style?.getContentStyle(ERROR_STYLE))
        gamesSection = GamesSection(
            requireContext(), middle, mutableListOf(), GameItemCallbackWithPresenter(this),
            middle.lobbyRepository.styles[style?.getGameTileStyle().orEmpty()] ?: Style(), screenName
        ).apply { this.columns = columns }
        adapter.addSection(resultsHeader)
        adapter.addSection(errorSection)
        adapter.addSection(gamesSection)
        view.findViewById<RecyclerView>(R.id.results_list).apply {
            val manager = GridLayoutManager(context, columns)
            manager.spanSizeLookup = SectionableSpanSizeLookup(adapter, manager)
            layoutManager = manager
            this.adapter = adapter
        }
        val field = view.findViewById<EditText>(R.id.search_field)
        field.hint = I18N.get(SEARCH_HINT)
        field.doAfterTextChanged { showResults(it?.toString().orEmpty()) }
        field.setText(arguments?.getString(KEY_SEARCH_TEXT).orEmpty())
        showResults(field.text.toString())
    }

    /** The games an empty query shows: none here. */
    protected open fun gamesForEmptyQuery(): List<LobbyGameInfo> = emptyList()

    private fun showResults(text: String) {
        val games = if (text.isBlank()) gamesForEmptyQuery() else search.search(text)
        errorSection.setData(if (text.isNotBlank() && games.isEmpty()) I18N.get(NOTHING_FOUND) else null)
        gamesSection.setData(games)
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        (activity as? GlobalNavigator)?.showGameDetails(gameInfo, view, screenName)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        lifecycleScope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    companion object {
        const val KEY_SEARCH_TEXT = "search_text"
        private const val TITLE_STYLE = "label:search_results_title"
        private const val ERROR_STYLE = "label:search_error"
        private const val RESULTS_TITLE = "LOBBY_SEARCH_RESULTS_TITLE"
        private const val NOTHING_FOUND = "LOBBY_SEARCH_NOTHING_FOUND"
        private const val SEARCH_HINT = "LOBBY_SEARCH_HINT"

        fun newInstance(): SearchFragment = newInstance(null)

        fun newInstance(searchText: String?): SearchFragment =
            Builder().withBack().build().apply {
                arguments = (arguments ?: bundleOf()).apply { putString(KEY_SEARCH_TEXT, searchText) }
            }
    }
}
