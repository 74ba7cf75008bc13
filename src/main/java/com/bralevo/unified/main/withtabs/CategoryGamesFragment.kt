package com.bralevo.unified.main.withtabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.common.GameItemCallbackWithPresenter
import com.bralevo.unified.common.PresenterWithGameItem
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
 * A category's games in a grid: a tab of the main screen with fixed category tabs, or a screen of its own over the
 * lobby, with its header (back and the category's name).
 */
class CategoryGamesFragment : HeaderFragment<HeaderContract.Presenter, GlobalNavigator>(), PresenterWithGameItem {

    class Builder : HeaderFragment.Builder<CategoryGamesFragment>() {
        override fun createFragment() = CategoryGamesFragment()
    }

    private val categoryId: String get() = requireArguments().getString(KEY_CATEGORY_ID).orEmpty()

    override val screenName: String get() = "casino_$categoryId"

    /** The style of the main screen whose tabs the categories are. */
    override val configType = MainScreenWithTabsFragment.STYLE_CONFIG_TYPE

    override fun createPresenter(savedInstanceState: Bundle?): HeaderContract.Presenter = HeaderPresenter(this, navigator)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_category_games, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val category = middle.gameLayer.getCategory(categoryId)
        headerView.setTitleWithMode(category?.name)
        val columns = resources.getInteger(R.integer.main_screen_games_columns)
        val games = category?.let { middle.gameLayer.getLobbyGames(it) }.orEmpty()
        val adapter = SectionableRecyclerAdapter(InvisibleItemLayouter(), null)
        adapter.addSection(GamesSection(
            requireContext(), middle, games.toMutableList(), GameItemCallbackWithPresenter(this), Style(), screenName
        ).apply { this.columns = columns })
        view.findViewById<RecyclerView>(R.id.games_list).apply {
            val manager = GridLayoutManager(context, columns)
            manager.spanSizeLookup = SectionableSpanSizeLookup(adapter, manager)
            layoutManager = manager
            this.adapter = adapter
        }
    }

    override fun onGameItemClicked(gameInfo: LobbyGameInfo, view: IGameItemView) {
        navigator.showGameDetails(gameInfo, view, screenName)
    }

    override fun onFavouritesToggle(gameInfo: LobbyGameInfo, isFavourite: Boolean) {
        lifecycleScope.launch {
            if (isFavourite) middle.gameLayer.addFavorite(gameInfo) else middle.gameLayer.removeFavorite(gameInfo)
        }
    }

    companion object {
        private const val KEY_CATEGORY_ID = "category_id"

        /** A tab has no header of its own; a screen over the lobby has one, with back. */
        fun newInstance(categoryId: String, withBack: Boolean = false) =
            Builder().apply { if (withBack) withBack() else noHeader() }.build().apply {
                requireArguments().putString(KEY_CATEGORY_ID, categoryId)
            }
    }
}
